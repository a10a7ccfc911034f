/*
 * Builds a single-choice dialog listing three fixed box languages, plus the box's current language
 * appended when it is not one of them, with the current one preselected. The list is prepared once
 * in the constructor and shown later through show(). Picking an entry asks the box to switch to
 * that entry's id.
 */
package com.orange.airboxflybox.ui.dialog;

import android.app.Activity;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.orange.airboxflybox.R;
import com.orange.airboxflybox.application.BoxApp;
import com.orange.airboxflybox.model.BoxLanguage;

import java.util.LinkedList;
import java.util.List;

public class LanguageDialog {

    private MaterialDialog.Builder mBuilder;

    public LanguageDialog(Activity activity, BoxLanguage currentBoxLanguage) {
        final List<BoxLanguage> languageChangeList = new LinkedList<>();
        languageChangeList.add(new BoxLanguage("en-us"));
        languageChangeList.add(new BoxLanguage("fr-fr"));
        languageChangeList.add(new BoxLanguage("es-es"));

        // Stays -1 only until one of the two branches below sets it, so the preselected index
        // always points into the list.
        int currentLanguageIndex = -1;
        boolean isCurrentLanguageInList = false;
        int i;

        // Matches by id, so currentBoxLanguage must be non-null and return a non-null id.
        for (i = 0; i < languageChangeList.size(); i++) {
            if (currentBoxLanguage.getId().equals(languageChangeList.get(i).getId())) {
                isCurrentLanguageInList = true;
                currentLanguageIndex = i;
                break;
            }
        }

        // Example: a current id of "de-de" makes a fourth entry, and index 3 is preselected.
        if (!isCurrentLanguageInList) {
            languageChangeList.add(currentBoxLanguage);
            currentLanguageIndex = languageChangeList.size() - 1; // select last item
        }

        // Labels are built in list order, so the callback's which index maps straight back to
        // languageChangeList.
        CharSequence[] languages = new CharSequence[languageChangeList.size()];
        for (i = 0; i < languageChangeList.size(); i++) {
            languages[i] = activity.getString(languageChangeList.get(i).getLabelResId());
        }

        mBuilder = new MaterialDialog.Builder(activity)
                .title(R.string.setting_language)
                .items(languages)
                .itemsCallbackSingleChoice(currentLanguageIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // The list is final and captured here, so selection resolves the id from
                        // the same entries that were shown.
                        BoxApp.getBox().updateCurrentLanguage(languageChangeList.get(which).getId());
                        return true;
                    }
                });
    }

    public void show() {
        mBuilder.show();
    }
}
