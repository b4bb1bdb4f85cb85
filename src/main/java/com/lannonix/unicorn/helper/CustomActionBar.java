/*
 * Replaces the activity's support action bar with a custom layout that has a back action, a second
 * button beside it, a title, a subtitle and a row of menu views. onCreate must run first: it finds
 * those views, and several setters use them without null checks. onCreateOptionsMenu mirrors each
 * menu item as a Button or ImageButton tagged with its MenuItem. The prepare and select hooks sync
 * visibility and enabled state from those tags. Clicks on a mirrored view go to the activity and
 * then to each fragment through onOptionsItemSelected.
 */
package com.lannonix.unicorn.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.activity.BaseActivity;
import com.lannonix.unicorn.uicomponent.R;

import java.util.List;

public class CustomActionBar implements View.OnClickListener {

    private TextView titleView;
    private TextView subTitleView;
    private Menu menu;

    private BaseActivity activity;

    private LinearLayout toolbarView;

    private View backAction;

    private TextView backActionButton;
    private TextView right_of_back;
    /**
     * Applied only by doShowBackActionChanged; onCreate does not reapply it, so setting it before
     * onCreate has no visible effect.
     */
    private boolean showBackAction = true;

    /**
     * When null, the back action falls back to activity.onBackPressed.
     */
    private ActionBarClickListener mActionBarListener;
    private SecondActionBarClickListener secondActionBarClickListener;
    private View actionBarView;

    public CustomActionBar(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Does nothing if the activity has no support action bar, leaving every view field null.
     */
    public void onCreate() {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDefaultDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setHomeButtonEnabled(false);
            // A fully transparent background lets the custom layout's container colour, set by
            // setBackGroundColor, show through.
            actionBar.setBackgroundDrawable(new ColorDrawable(0x00000000));
            actionBar.setCustomView(R.layout.view_custom_actionbar);
            // Replaces all display flags with custom-view-only, so no default title, logo or home
            // icon appears.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

            actionBarView = actionBar.getCustomView();
            ViewParent parent = actionBarView.getParent();
            // Zero content insets let the custom view span the toolbar's full width.
            if (parent != null && parent instanceof Toolbar) {
                Toolbar toolbar = (Toolbar) parent;
                toolbar.setContentInsetsAbsolute(0, 0);
            }

            backAction = actionBarView.findViewById(R.id.actionbar_back);

            backActionButton = (TextView) actionBarView.findViewById(R.id.actionbar_back_button);
            // INVISIBLE keeps the button's layout space, so the title position does not shift.
            if (RooyeeUI.getInstance().getRooyeeConfig().isHideBackButton())
                backActionButton.setVisibility(View.INVISIBLE);
            right_of_back = (TextView) actionBarView.findViewById(R.id.actionbar_right_of_back);

            // The keyboard is hidden before the listener or onBackPressed runs.
            backAction.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hideSoftInput();
                    if (mActionBarListener != null) {
                        mActionBarListener.leftClick();
                    } else {
                        activity.onBackPressed();
                    }

                }
            });
            right_of_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hideSoftInput();
                    if (secondActionBarClickListener != null) {
                        secondActionBarClickListener.onClick();
                    }

                }
            });

            titleView = (TextView) actionBarView.findViewById(R.id.actionbar_title);

            subTitleView = (TextView) actionBarView.findViewById(R.id.actionbar_subtitle);

            toolbarView = (LinearLayout) actionBarView.findViewById(R.id.actionbar_tools);

            // Starts with the activity's title at creation; later changes go through setTitle.
            titleView.setText(activity.getTitle());
        }
    }

    public interface ActionBarClickListener {
        void leftClick();
    }

    public interface SecondActionBarClickListener {
        void onClick();
    }

    public void setActionBarListener(ActionBarClickListener l) {
        mActionBarListener = l;
    }

    public void setSecondActionBarClickListener(SecondActionBarClickListener l) {
        this.secondActionBarClickListener = l;
    }

    /**
     * Requires onCreate to have set actionBarView.
     */
    public void setBackGroundColor(int color) {
        View container = actionBarView.findViewById(R.id.container);
        container.setBackgroundColor(color);
    }

    public View getActionBarContainerView() {
        RelativeLayout rl_actionbarContainer = (RelativeLayout) actionBarView.findViewById(R.id.container);
        return rl_actionbarContainer;
    }

    public void showSecondButton(boolean show) {
        if (show) {
            right_of_back.setVisibility(View.VISIBLE);
        } else {
            right_of_back.setVisibility(View.GONE);
        }
    }

    public void setBackActionText(final String text) {
        backActionButton.setText(text);
    }

    public void setSencondButtonText(String title) {
        right_of_back.setText(title);
    }

    /**
     * Hides the keyboard only when the input manager is active and a view has focus;
     * HIDE_NOT_ALWAYS leaves it open if the user opened it explicitly.
     */
    void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive() && activity.getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);

    }

    /**
     * Rebuilds the row each call, one view per item in menu order. The MenuItem tag lets onClick
     * and the prepare hook map views back, and the item id lets setMenuText and setMenuIcon find
     * them, e.g. an icon-less item titled Save becomes a Button reading Save.
     */
    public void onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        if (toolbarView != null) {
            toolbarView.removeAllViews();
        }
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Width fits the content and height fills the bar.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

            Drawable icon = item.getIcon();

            if (icon == null) {
                Button menuButton = new Button(activity);
                menuButton.setText(item.getTitle());
                menuButton.setTextColor(activity.getResources().getColor(R.color.action_menu_color));
                menuButton.setBackgroundDrawable(null);
                menuButton.setTag(item);
                // COMPLEX_UNIT_PX is needed because getDimension already returns pixels.
                menuButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.actionbar_menu_text_size));
                menuButton.setLayoutParams(layoutParams);
                if (item.getItemId() != Menu.NONE) {
                    menuButton.setId(item.getItemId());
                }
                if (toolbarView != null) {
                    toolbarView.addView(menuButton);
                }
                menuButton.setOnClickListener(this);
            } else {
                ImageButton handlerItem = new ImageButton(activity);
                handlerItem.setImageDrawable(icon);
                handlerItem.setTag(item);
                handlerItem.setBackgroundDrawable(null);
                handlerItem.setLayoutParams(layoutParams);
                handlerItem.setOnClickListener(this);
                if (item.getItemId() != Menu.NONE) {
                    handlerItem.setId(item.getItemId());
                }
                if (toolbarView != null) {
                    toolbarView.addView(handlerItem);
                }
            }
        }
    }

    /**
     * The menu argument is unused; each view's visibility and enabled state come from its own
     * tagged MenuItem.
     */
    public void onPrepareOptionsMenu(Menu menu) {
        if (toolbarView != null) {
            for (int i = 0; i < toolbarView.getChildCount(); i++) {
                View handlerItem = toolbarView.getChildAt(i);
                if (handlerItem.getTag() != null && handlerItem.getTag() instanceof MenuItem) {
                    MenuItem menuItem = (MenuItem) handlerItem.getTag();
                    if (menuItem.isVisible()) {
                        handlerItem.setVisibility(View.VISIBLE);
                    } else {
                        handlerItem.setVisibility(View.GONE);
                    }
                    handlerItem.setEnabled(menuItem.isEnabled());
                }
            }
        }
    }

    /**
     * Repeats the same sync and returns false, so the selection is never reported as handled here.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (toolbarView != null) {
            for (int i = 0; i < toolbarView.getChildCount(); i++) {
                View handlerItem = toolbarView.getChildAt(i);
                if (handlerItem.getTag() != null && handlerItem.getTag() instanceof MenuItem) {
                    MenuItem menuItem = (MenuItem) handlerItem.getTag();
                    if (menuItem.isVisible()) {
                        handlerItem.setVisibility(View.VISIBLE);
                    } else {
                        handlerItem.setVisibility(View.GONE);
                    }
                    handlerItem.setEnabled(menuItem.isEnabled());
                }
            }
        }
        return false;
    }

    /**
     * Only text Buttons change; an icon item with that id is left as is.
     */
    public void setMenuText(int itemId, String text) {
        if (toolbarView != null) {
            View handlerItem = toolbarView.findViewById(itemId);
            if (handlerItem instanceof Button) {
                Button menuItem = (Button) handlerItem;
                menuItem.setText(text);
            }
        }
    }

    public void setMenuText(int itemId, int textRes) {
        if (toolbarView != null) {
            View handlerItem = toolbarView.findViewById(itemId);
            if (handlerItem instanceof Button) {
                Button menuItem = (Button) handlerItem;
                menuItem.setText(textRes);
            }
        }
    }

    /**
     * Only ImageButtons change; a text item with that id is left as is.
     */
    public void setMenuIcon(int itemId, Bitmap bitmap) {
        if (toolbarView != null) {
            View handlerItem = toolbarView.findViewById(itemId);
            if (handlerItem instanceof ImageButton) {
                ImageButton menuItem = (ImageButton) handlerItem;
                menuItem.setImageBitmap(bitmap);
            }
        }
    }

    public void setMenuIcon(int itemId, int imageRes) {
        if (toolbarView != null) {
            View handlerItem = toolbarView.findViewById(itemId);
            if (handlerItem instanceof ImageButton) {
                ImageButton menuItem = (ImageButton) handlerItem;
                menuItem.setImageResource(imageRes);
            }
        }
    }

    /**
     * Every view with this listener carries its MenuItem tag. The activity and every non-null
     * fragment receive the item regardless of what each returns.
     */
    @Override
    public void onClick(View v) {
        if (activity != null) {
            activity.onOptionsItemSelected((MenuItem) v.getTag());
            List<Fragment> fragmentList = activity.getSupportFragmentManager().getFragments();
            if (fragmentList != null) {
                for (Fragment fragment : fragmentList) {
                    if (fragment != null) {
                        fragment.onOptionsItemSelected((MenuItem) v.getTag());
                    }
                }
            }
        }
    }

    /**
     * Does nothing before onCreate has found the back view.
     */
    private void doShowBackActionChanged() {
        if (backAction != null) {
            if (showBackAction) {
                backAction.setVisibility(View.VISIBLE);
            } else {
                backAction.setVisibility(View.GONE);
            }
        }
    }

    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        this.showBackAction = enabled;
        doShowBackActionChanged();
    }

    /**
     * Returns an empty title before onCreate.
     */
    public CharSequence getTitle() {
        return titleView != null ? titleView.getText() : "";
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public CharSequence getSubtitle() {
        return subTitleView != null ? subTitleView.getText() : "";
    }

    /**
     * An empty or null subtitle hides the view and clears its text.
     */
    public void setSubtitle(String title) {
        if (subTitleView != null) {
            if (!TextUtils.isEmpty(title)) {
                subTitleView.setVisibility(View.VISIBLE);
                subTitleView.setText(title);
            } else {
                subTitleView.setVisibility(View.GONE);
                subTitleView.setText("");
            }
        }
    }

    /**
     * Like show, this needs onCreate to have set actionBarView.
     */
    public void hide() {
        actionBarView.setVisibility(View.GONE);
    }

    public void show() {
        actionBarView.setVisibility(View.VISIBLE);
    }

    /**
     * Asks the framework to rebuild the activity's options menu; nothing happens without an
     * activity.
     */
    public void invalidateOptionsMenu() {
        if (activity != null) {
            ActivityCompat.invalidateOptionsMenu(activity);
        }
    }

}
