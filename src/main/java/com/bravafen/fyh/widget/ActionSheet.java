/*
 * Bottom sheet of buttons shown by a fragment without a view of its own. The Builder packs the
 * titles and the outside-tap flag into arguments and adds the fragment by tag; onCreateView then
 * builds a dimmed full-screen overlay and puts it straight into the activity's content view. The
 * buttons and the dim background share one click handler, which tells them apart by identity.
 * Closing goes through dismiss, which removes the overlay and the fragment once, and onDestroyView
 * also removes the overlay when the fragment is torn down another way.
 */
package com.bravafen.fyh.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * iOS-like sheet of buttons at the bottom of the screen. Its view is laid over the activity's
 * content; an other button reports its index and closes the sheet, cancel (and an outside tap
 * when allowed) just closes it.
 */
public class ActionSheet extends Fragment implements View.OnClickListener {

    public interface ActionSheetListener {
        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    private static final String ARG_CANCEL_TITLE = "cancel_title";
    private static final String ARG_OTHER_TITLES = "other_titles";
    private static final String ARG_CANCELABLE_OUTSIDE = "cancelable_outside";

    /**
     * Set by the Builder after construction rather than stored in the arguments, so it is a plain
     * field that the arguments don't carry.
     */
    private ActionSheetListener listener;
    private View bgView;
    private Button cancelButton;
    private View sheetView;
    private ViewGroup group;
    /**
     * Makes dismiss run only once, for example when a double tap would otherwise remove the
     * fragment twice.
     */
    private boolean dismissed;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    public void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        removeSheetView();
        // getFragmentManager is null once the fragment is detached. commitAllowingStateLoss lets
        // the removal go through even after the activity has saved its state.
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        Bundle args = getArguments();
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (10 * density);

        FrameLayout root = new FrameLayout(context);
        bgView = new View(context);
        // Translucent black layer over the whole content. Its clicks go to onClick, where they
        // close the sheet only when outside taps are allowed.
        bgView.setBackgroundColor(0x88000000);
        bgView.setOnClickListener(this);
        root.addView(bgView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        // Makes the panel take the taps that land on its padding or gaps, so they don't reach the
        // dim background and close the sheet.
        panel.setClickable(true);
        panel.setPadding(pad, pad, pad, pad);
        String[] titles = args.getStringArray(ARG_OTHER_TITLES);
        if (titles != null) {
            for (int i = 0; i < titles.length; i++) {
                Button button = createButton(context, titles[i], Color.rgb(0x1E, 0x82, 0xD2));
                // The tag holds the button's index in the titles array, which is handed to the
                // listener on click.
                button.setTag(i);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // A 1px gap between the white buttons lets the background show through as a
                // divider.
                lp.topMargin = i == 0 ? 0 : 1;
                panel.addView(button, lp);
            }
        }
        cancelButton = createButton(context, args.getString(ARG_CANCEL_TITLE), Color.rgb(0xE0, 0x30, 0x30));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = pad;
        panel.addView(cancelButton, lp);
        root.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        sheetView = root;
        // The overlay is added to the activity's content frame instead of being returned, so it
        // covers the content whatever container the fragment has. Returning null leaves the
        // fragment itself without a view.
        group = (ViewGroup) getActivity().findViewById(android.R.id.content);
        group.addView(sheetView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return null;
    }

    private Button createButton(Context context, String title, int textColor) {
        Button button = new Button(context);
        button.setText(title);
        button.setTextColor(textColor);
        button.setTextSize(16);
        button.setBackgroundColor(Color.WHITE);
        button.setOnClickListener(this);
        return button;
    }

    @Override
    public void onClick(View v) {
        if (v == bgView) {
            if (getArguments().getBoolean(ARG_CANCELABLE_OUTSIDE)) {
                dismiss();
            }
        } else if (v == cancelButton) {
            dismiss();
        } else {
            // The sheet is closed before the listener runs; only the other buttons carry an
            // Integer tag.
            dismiss();
            if (listener != null) {
                listener.onOtherButtonClick(this, (Integer) v.getTag());
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Removes the overlay if the fragment is destroyed without dismiss. removeSheetView nulls
        // sheetView, so a second call does nothing.
        removeSheetView();
        super.onDestroyView();
    }

    private void removeSheetView() {
        if (group != null && sheetView != null) {
            group.removeView(sheetView);
        }
        sheetView = null;
    }

    public static class Builder {
        private final FragmentManager fragmentManager;
        /**
         * Cancel title used unless setCancelButtonTitle replaces it.
         */
        private String cancelButtonTitle = "取消";
        private String[] otherButtonTitles;
        private boolean cancelableOnTouchOutside;
        private ActionSheetListener listener;

        public Builder(Context context, FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String title) {
            cancelButtonTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            otherButtonTitles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            this.listener = listener;
            return this;
        }

        public ActionSheet show() {
            Bundle args = new Bundle();
            args.putString(ARG_CANCEL_TITLE, cancelButtonTitle);
            args.putStringArray(ARG_OTHER_TITLES, otherButtonTitles);
            args.putBoolean(ARG_CANCELABLE_OUTSIDE, cancelableOnTouchOutside);
            ActionSheet sheet = new ActionSheet();
            sheet.setArguments(args);
            sheet.listener = listener;
            // Added with no container and committed with commit, so show has to be called before
            // the activity saves its state. onCreateView runs when the transaction executes.
            fragmentManager.beginTransaction().add(sheet, "actionSheet").commit();
            return sheet;
        }
    }
}
