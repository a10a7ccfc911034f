/*
 * Turns an asynchronous string response into a call to onSuccess or onError, based on the root
 * element of the XML. A root named "response" passes the parsed tree to onSuccess. A root named
 * "error" becomes a HuaweiException built from the text of its "code" child. Any other root
 * becomes HuaweiException("Unknown"). Transport exceptions and parse failures go to onError.
 */
package com.orange.airboxflybox.provider.huawei;

import com.koushikdutta.async.future.FutureCallback;
import com.orange.airboxflybox.exception.HuaweiException;

abstract class XmlCallback implements FutureCallback<String> {

    @Override
    public void onCompleted(Exception e, String result) {
        if (e != null) {
            //exception occurred while transmitting
            onError(e);
        } else {
            try {
                XmlElement xml = XmlElementParser.parse(result);
                switch (xml.getName()) {
                    case "response":
                        onSuccess(xml);
                        break;
                    case "error":
                        onError(new HuaweiException(xml.getString("code")));
                        break;
                    default:
                        onError(new HuaweiException("Unknown"));
                        break;
                }
            } catch (Exception inside) {
                // onSuccess runs inside this try block, so an exception thrown by the subclass's
                // own onSuccess is also caught here and passed to onError.
                onError(inside);
            }
        }
    }

    public abstract void onSuccess(XmlElement result);

    public abstract void onError(Exception exception);
}
