package com.orange.airboxflybox.model.message;

import java.util.Comparator;

/**
 * Compare a {@link Message} by its date, the newest to the oldest.
 */
public class MessageDateComparator implements Comparator<Message> {

    /**
     * Newest first: the arguments are swapped in the date comparison. If either message is null,
     * the two rank as equal.
     */
    @Override
    public int compare(Message mes1, Message mes2) {
        // Check null values.
        if (mes1 == null || mes2 == null) {
            return 0;
        }
        return mes2.getDate().compareTo(mes1.getDate());
    }
}
