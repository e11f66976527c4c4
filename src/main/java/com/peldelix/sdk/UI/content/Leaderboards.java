/*
 * Loads the leaderboards with a GetLeaderboards operation and lists them as tappable rows, each
 * with a cycling icon and the leaderboard's name. A spinner sits in the scrolling content while
 * the request runs. Success or failure clears it, and success then adds one row per leaderboard.
 * Tapping a row builds a Leaderboard view from that entry's dev id string and hands it to next.
 */
package com.peldelix.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldelix.sdk.Resources;
import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operations.GetLeaderboards;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.strings.StringsResource;

@SuppressLint("ViewConstructor")
public class Leaderboards extends ContentView {
    /**
     * Number of icons cycled through. Row i uses icon i % 9, so Resources.LEADERBOARD_ICONS needs
     * at least this many entries.
     */
    private static final int COUNT_IMAGES = 9;

    private ProgressBar loading;
    /**
     * Last successful result, replaced on each success and read by index while the rows are built.
     */
    private ResourceFactory<com.peldelix.sdk.resources.Leaderboard> leaderboards;

    public Leaderboards(Context context) {
        super(context);

        setTitle(StringsResource.getInstance().get("MenuItemLeaderboards"));

        // 48 scaled units square and centered: the spinner's size while loading.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(scale(48), scale(48));
        layoutParams.gravity = Gravity.CENTER;

        loading = new ProgressBar(getContext());
        loading.setLayoutParams(layoutParams);
        loading.setIndeterminate(true);

        // Called once, from the constructor, so the list starts loading as soon as the view is
        // made.
        refresh();
    }

    private void refresh() {
        // The spinner goes into the scrolling content, where onSuccess and onFailure clear it with
        // removeAllViews.
        addScrollingView(loading);

        GetLeaderboards getLeaderboards = new GetLeaderboards();
        getLeaderboards.setObserver(new OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase operation) {
                // Removes the spinner and any earlier rows before the new ones are added.
                scrollingContent.removeAllViews();
                Leaderboards.this.leaderboards = ((GetLeaderboards) operation).leaderboards;

                int count = Leaderboards.this.leaderboards.size();
                // Decoded icons for this response only, one slot per icon. A slot is filled the
                // first time its index comes up and reused after that. For example, with 12 rows,
                // rows 0 to 8 decode icons 0 to 8, and rows 9, 10 and 11 reuse icons 0, 1 and 2.
                Bitmap[] bitmaps = new Bitmap[COUNT_IMAGES];
                for (int i = 0; i < count; i++) {
                    final com.peldelix.sdk.resources.Leaderboard leaderboard = Leaderboards.this.leaderboards.get(i);

                    LinearLayout layout = new LinearLayout(getContext());
                    // Each row is 64 high: the 48 icon plus its 8 top and 8 bottom margins.
                    layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(64)));
                    // Alternating shades: even rows get the lighter gray, odd rows the darker one.
                    layout.setBackgroundColor((i % 2 == 0) ? 0xFFF7F7F7 : 0xFFEEEEEE);
                    addScrollingView(layout);

                    if (bitmaps[i % COUNT_IMAGES] == null) {
                        byte[] decoded = Base64.decode(Resources.LEADERBOARD_ICONS[i % COUNT_IMAGES], Base64.DEFAULT);
                        bitmaps[i % COUNT_IMAGES] = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
                    }

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(scale(48), scale(48));
                    params.setMargins(scale(8), scale(8), scale(8), scale(8));

                    ImageView imageView = new ImageView(getContext());
                    imageView.setLayoutParams(params);
                    imageView.setImageBitmap(bitmaps[i % COUNT_IMAGES]);
                    layout.addView(imageView);

                    params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                           LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.topMargin = scale(8);

                    TextView title = new TextView(getContext());
                    title.setLayoutParams(params);
                    title.setTextColor(0xFF555555);
                    title.setTypeface(Typeface.DEFAULT_BOLD);
                    title.setText(leaderboard.getLeaderboardBasic().getName());
                    layout.addView(title);

                    layout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The click opens a Leaderboard view for the captured entry's dev id
                            // string, passed to next.
                            next(new Leaderboard(getContext(), leaderboard.getLeaderboardBasic().getDevIdString()));
                        }
                    });
                }
            }

            @Override
            protected void onFailure(OperationBase operation) {
                // On failure only the spinner is removed, leaving the view empty with no message.
                scrollingContent.removeAllViews();
            }
        });
        operationHandler.sendOperation(getLeaderboards);
    }
}
