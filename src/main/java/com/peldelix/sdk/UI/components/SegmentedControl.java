/*
 * A horizontal bar of SegmentedButtons keyed by caller-chosen ids in a SparseArray, with a divider
 * before each button except the first. The selected id is held in active. Both clicks and
 * activate() pass the old and new ids to the optional OnActivatedListener, and apply the change
 * only if there is no listener or it returns true. Applying a change deselects every button and
 * then selects the new one.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.peldelix.sdk.Utilities;

public class SegmentedControl extends LinearLayout implements View.OnClickListener {

    private Utilities.Scaler scaler;
    private int active;
    private SparseArray<SegmentedButton> buttons;
    private OnActivatedListener onActivatedListener;

    @SuppressWarnings("unchecked")
    public SegmentedControl(Context context) {
        super(context);
        // active stays 0 until the first button is added. addButton records that button's id but
        // does not mark it selected.
        active = 0;
        buttons = new SparseArray<SegmentedButton>();
        scaler = new Utilities.Scaler(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public int getActive() {
        return active;
    }

    public void setOnActivatedListener(OnActivatedListener onActivatedListener) {
        this.onActivatedListener = onActivatedListener;
    }

    /**
     * Adding a duplicate id replaces the SparseArray entry, but the earlier button stays in the
     * layout.
     */
    public void addButton(int id, String text) {
        LayoutParams params;
        params = new LayoutParams(0, scaler.scale(48.0F));
        params.weight = 1;

        View bar_divider = new View(getContext());
        bar_divider.setLayoutParams(new LayoutParams(scaler.scale(1.0F), scaler.scale(48.0F)));
        bar_divider.setBackgroundColor(0xFF357097);
        bar_divider.setVisibility(View.GONE);
        addView(bar_divider);

        SegmentedButton button = new SegmentedButton(getContext());
        button.setText(text);
        button.setOnClickListener(this);
        buttons.put(id, button);
        addView(button);

        if (buttons.size() == 1) {
            active = id;
        }

        // The divider sits before its own button, so showing it from the second button onward puts
        // one between each pair of neighbours.
        if (buttons.size() > 1) {
            bar_divider.setVisibility(View.VISIBLE);
        }
    }

    public void activate(int id, boolean call) {
        // With call set to false the listener is skipped and the change always applies.
        if (onActivatedListener == null || !call || onActivatedListener.onActivated(active, id)) {
            active = id;
            for (int i = 0; i < buttons.size(); i++) {
                buttons.get(buttons.keyAt(i)).setSelected(false);
            }
            // An id that was never added makes buttons.get return null, and this line then throws.
            buttons.get(active).setSelected(true);
        }
    }

    @Override
    public void onClick(View view) {
        // The clicked view is mapped back to its key: the identity index comes first, then the key
        // at that index.
        int clicked = buttons.indexOfValue((SegmentedButton) view);
        clicked = buttons.keyAt(clicked);
        if (onActivatedListener == null || onActivatedListener.onActivated(active, clicked)) {
            active = clicked;
            for (int i = 0; i < buttons.size(); i++) {
                buttons.get(buttons.keyAt(i)).setSelected(false);
            }
            view.setSelected(true);
        }
    }



    /**
     * Returning false vetoes the switch, and active and the selection stay unchanged.
     */
    public static interface OnActivatedListener {
        public boolean onActivated(int old_id, int new_id);
    }
}
