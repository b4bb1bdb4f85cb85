/*
 * Collects group-search criteria from four text fields. When the menu item is chosen, it passes
 * their raw, untrimmed text to RooyeeIntentBuilder.buildSearchGroupResult and opens the result
 * screen, with no validation, so empty fields go through as empty strings.
 */
package com.lannonix.unicorn.activity;

import android.content.Intent;
import android.widget.EditText;

import com.lannonix.unicorn.helper.RooyeeIntentBuilder;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "activity_search_group")
@OptionsMenu(resName = "search_group")
public class SearchGroupActivity extends RyBaseActivity {

    @ViewById(resName = "search_group_name")
    EditText nameEditor;

    @ViewById(resName = "search_group_label")
    EditText labelEditor;

    @ViewById(resName = "search_group_number")
    EditText numberEditor;

    @ViewById(resName = "search_group_state")
    EditText stateEditor;

    @Override
    public void getConfigurationUserValue() {

    }

    @AfterViews
    void afterViews() {
    }

    @OptionsItem(resName = "action_search_group")
    void searchGroup() {
        // The builder takes these as positional strings: name, label as category, state as desc,
        // then number. Swapping any two would silently change the search.
        String groupName = nameEditor.getText().toString();
        String category = labelEditor.getText().toString();
        String desc = stateEditor.getText().toString();
        String groupNumber = numberEditor.getText().toString();
        Intent resultIntent = RooyeeIntentBuilder.buildSearchGroupResult(this, groupName, category, desc, groupNumber);
        startActivity(resultIntent);
    }
}
