/*
 * Shows a like control: a small icon followed by a heart image with the like count centred on top
 * of it. setResource binds the view to an Entity, registers observers on its LikesSummary and
 * LikeStatus, and runs them once. After that, count changes rewrite the label and status changes
 * swap the icon between two embedded images. Rebinding first unregisters the observers from the
 * previously bound objects. Clicking anywhere on the row calls toggleLike on the bound entity, so
 * setResource must be called before the first click.
 */
package com.peldelix.sdk.UI.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.observers.ResourceChangedObserver;
import com.peldelix.sdk.resources.Entity;
import com.peldelix.sdk.resources.LikeStatus;
import com.peldelix.sdk.resources.LikesSummary;

@SuppressLint("ViewConstructor")
public class Like extends LinearLayout implements View.OnClickListener {
    /**
     * Displays the status icon; its bitmap is replaced each time the like-status observer runs.
     */
    private ImageView imageView;
    /**
     * Taken from the bound entity in setResource and kept so the observer can later be removed
     * from this same object.
     */
    private LikesSummary likesSummary;
    /**
     * Taken from the bound entity in setResource and kept so the observer can later be removed
     * from this same object.
     */
    private LikeStatus likeStatus;
    private TextView textView;
    /**
     * Null until the first setResource. A non-null value means an observer is registered on
     * likesSummary and must be removed before rebinding.
     */
    private ResourceChangedObserver likesSummaryChangedObserver;
    /**
     * Null until the first setResource. A non-null value means an observer is registered on
     * likeStatus and must be removed before rebinding.
     */
    private ResourceChangedObserver likeStatusChangedObserver;
    /**
     * The entity whose like is toggled on click; it is null until setResource runs.
     */
    private Entity activity;

    public Like(Context context) {
        super(context);

        Utilities.Scaler scaler = new Utilities.Scaler(context);
        LinearLayout.LayoutParams linearLayoutParams;

        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // No left padding, so the icon lines up with the row's start edge; 8 scaled pixels of
        // padding on the other three sides.
        setPadding(0, scaler.scale(8), scaler.scale(8), scaler.scale(8));

        // The whole row acts as the like button, not just the icon.
        setOnClickListener(this);

        linearLayoutParams = new LinearLayout.LayoutParams(scaler.scale(18), scaler.scale(18));

        imageView = new ImageView(getContext());
        linearLayoutParams.setMargins(0, 0, scaler.scale(4), 0);
        imageView.setLayoutParams(linearLayoutParams);

        // The image data is embedded as Base64 and decoded with BitmapFactory when the view is
        // built, so no drawable resources are needed.
        final String base64 = "iVBORw0KGgoAAAANSUhEUgAAACQAAAAkCAYAAADhAJiYAAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAAYmwAAGJsBSXWDlAAAABx0RVh0U29mdHdhcmUAQWRvYmUgRmlyZXdvcmtzIENTNui8sowAAAAWdEVYdENyZWF0aW9uIFRpbWUAMTAvMjUvMTMfeyRXAAACAElEQVRYhc2YQUsWQRzGf/tGhUUUCfYFFLt1kMCbEAPVYbzEgCehgx36BlJotz5Ahw4hEkSCoxhNeHGgEBQvHjx4LIrEegkP4tHXtsO7S0vtLu5/d1/3Of3nmd1nfwwzs7MbhGGIVNb5PuADMAZ8AaaNVsviQKBV5uYI5A5wDhgClqzzj84S6DjFe2GdvykNLAv0OcW7ADyRBpYF+gYcpfjGOn9ZElgKyGgVArspXReB2z0HipQGBDAsCasC6GeGf10SVgXQtQw/kIRVATSS4R9IwkoBWecHgdGM7h1JZtkReprT90MSKAayzo8CkzmXnJfkioCs81eAN+RP3Bnr/EDR7KDo2946HwBvgYmiD8tQB9gEZo1WnyRAz4DZimCS+g3cLwRknZ8EXtcAE2vr1EDW+XFghWr2riydBIvv1zTwCrgRmW1gymjlEjB3AYdw5RRRC5hPwBDV8wmYW3RHpnYY4LAF9Kd09Fvnr0b1DNDXAxiAr3nzId5j7vWCJNLuaSbopdox/mq7zhUj0UaTgI5o2Ah9NFp1mgS0CvXuukUUAu+gOUAbRqs2NAdoJS6aABQCi3GjCUDrRqu9uNEEoLlkIw8oPih9r4+FHWAhabRI/6A7MFodRvXzmmD2gQdGq86/QA/pHspitSMPAKPVS+Ax1Y3UL7oHwhGj1X//l/4A8FSAFPEs6zUAAAAASUVORK5CYII=";
        final byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        imageView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));

        addView(imageView);

        linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // A RelativeLayout allows the count label to overlap the heart image.
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        relativeLayout.setLayoutParams(linearLayoutParams);

        addView(relativeLayout);

        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(scaler.scale(30), scaler.scale(22));

        ImageView heartView = new ImageView(getContext());
        heartView.setLayoutParams(relativeLayoutParams);
        final String base64heart = "iVBORw0KGgoAAAANSUhEUgAAADwAAAAsCAYAAAA5KtvpAAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAAYmwAAGJsBSXWDlAAAABx0RVh0U29mdHdhcmUAQWRvYmUgRmlyZXdvcmtzIENTNui8sowAAAAWdEVYdENyZWF0aW9uIFRpbWUAMTAvMjgvMTPtEfyKAAABNklEQVRoge2au27CMBSGf1t5hV6AqAxdULkIIkDtnjVjngUeoX2WjFmzd+nGOyAh3iHp0kbkCss5Fsf+Zg/fJzu2E0UVRYE+kjTrH3BnaNMC3Hi3DoyjkNKDnCTNAFg4wy5YOr3BSZopLhEueoPjKBR1JAFuScvHBUvHBUvn2jn8ySXCRWfwX+yO0YWF1uB6bDCfsAlR03g9bMQuJngd+6xSlFSCL2OVUtgs3zD2B0bEqCiD67Hb1RQvo2djYlR4QDVWa433YIbR4NGoGBVePfZjPcfw6cGwFh32XTziKNwD+AKAPM/x/XPA8XQ2rEWHBgCbosslbUt05Rm2IbqxaUmPbt2l26Kl0Hks1aOlcO0z7Z5LhAv7Lh6mBbhxwdJxwdJxwdJxwdKxLvjm/7T+/3O6d6yb4V8uLmx3kpNrmgAAAABJRU5ErkJggg==";
        final byte[] bytesheart = Base64.decode(base64heart, Base64.DEFAULT);
        heartView.setImageBitmap(BitmapFactory.decodeByteArray(bytesheart, 0, bytesheart.length));
        relativeLayout.addView(heartView);

        RelativeLayout.LayoutParams relativeLayoutParamsTextview = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centring in the parent, and adding the label after the heart, draws the count on top of
        // the heart's middle.
        relativeLayoutParamsTextview.addRule(RelativeLayout.CENTER_IN_PARENT);

        textView = new TextView(getContext());
        textView.setPadding(scaler.scale(4), 0, 0, 0);
        textView.setLayoutParams(relativeLayoutParamsTextview);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(0xFF109FB1);

        relativeLayout.addView(textView);
    }

    public void setResource(Entity activity) {
        // Removal must use the old likesSummary and likeStatus, so it runs before those fields are
        // reassigned. Otherwise the previous entity's objects would keep updating this view.
        if (likesSummaryChangedObserver != null) {
            likesSummary.removeResourceChangedObserver(likesSummaryChangedObserver);
        }

        if(likeStatusChangedObserver != null) {
            likeStatus.removeResourceChangedObserver(likeStatusChangedObserver);
        }

        // The activity must not be null, because its getters are called directly.
        this.activity = activity;
        likesSummary = activity.getLikesSummary();
        likeStatus = activity.getLikeStatus();
        likesSummaryChangedObserver = new ResourceChangedObserver(true) {
            @Override
            protected void onResourceChanged() {
                // Writes the count as a decimal string; for example, 12 likes shows "12".
                textView.setText(Integer.toString(likesSummary.getNumberOfLikes()));
            }
        };
        likesSummary.addResourceChangedObserver(likesSummaryChangedObserver);

        likeStatusChangedObserver = new ResourceChangedObserver(true) {
            @Override
            protected void onResourceChanged() {
                // Chooses between two embedded images by the liked flag, decoding a fresh bitmap
                // on each call.
                if(likeStatus.isLiked()){
                    final String likedBase64 = "iVBORw0KGgoAAAANSUhEUgAAACQAAAAkCAYAAADhAJiYAAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAAYmwAAGJsBSXWDlAAAABx0RVh0U29mdHdhcmUAQWRvYmUgRmlyZXdvcmtzIENTNui8sowAAAAWdEVYdENyZWF0aW9uIFRpbWUAMTAvMjUvMTMfeyRXAAACAElEQVRYhc2YQUsWQRzGf/tGhUUUCfYFFLt1kMCbEAPVYbzEgCehgx36BlJotz5Ahw4hEkSCoxhNeHGgEBQvHjx4LIrEegkP4tHXtsO7S0vtLu5/d1/3Of3nmd1nfwwzs7MbhGGIVNb5PuADMAZ8AaaNVsviQKBV5uYI5A5wDhgClqzzj84S6DjFe2GdvykNLAv0OcW7ADyRBpYF+gYcpfjGOn9ZElgKyGgVArspXReB2z0HipQGBDAsCasC6GeGf10SVgXQtQw/kIRVATSS4R9IwkoBWecHgdGM7h1JZtkReprT90MSKAayzo8CkzmXnJfkioCs81eAN+RP3Bnr/EDR7KDo2946HwBvgYmiD8tQB9gEZo1WnyRAz4DZimCS+g3cLwRknZ8EXtcAE2vr1EDW+XFghWr2riydBIvv1zTwCrgRmW1gymjlEjB3AYdw5RRRC5hPwBDV8wmYW3RHpnYY4LAF9Kd09Fvnr0b1DNDXAxiAr3nzId5j7vWCJNLuaSbopdox/mq7zhUj0UaTgI5o2Ah9NFp1mgS0CvXuukUUAu+gOUAbRqs2NAdoJS6aABQCi3GjCUDrRqu9uNEEoLlkIw8oPih9r4+FHWAhabRI/6A7MFodRvXzmmD2gQdGq86/QA/pHspitSMPAKPVS+Ax1Y3UL7oHwhGj1X//l/4A8FSAFPEs6zUAAAAASUVORK5CYII=";
                    final byte[] likedBytes = Base64.decode(likedBase64, Base64.DEFAULT);
                    imageView.setImageBitmap(BitmapFactory.decodeByteArray(likedBytes, 0, likedBytes.length));
                }
                else{
                    final String unlikedBase64 = "iVBORw0KGgoAAAANSUhEUgAAACQAAAAkCAYAAADhAJiYAAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAAYmwAAGJsBSXWDlAAAABx0RVh0U29mdHdhcmUAQWRvYmUgRmlyZXdvcmtzIENTNui8sowAAAAWdEVYdENyZWF0aW9uIFRpbWUAMTAvMjUvMTMfeyRXAAACAElEQVRYhc2YQUsWQRzGf/tGhUUUCfYFFLt1kMCbEAPVYbzEgCehgx36BlJotz5Ahw4hEkSCoxhNeHGgEBQvHjx4LIrEegkP4tHXtsO7S0vtLu5/d1/3Of3nmd1nfwwzs7MbhGGIVNb5PuADMAZ8AaaNVsviQKBV5uYI5A5wDhgClqzzj84S6DjFe2GdvykNLAv0OcW7ADyRBpYF+gYcpfjGOn9ZElgKyGgVArspXReB2z0HipQGBDAsCasC6GeGf10SVgXQtQw/kIRVATSS4R9IwkoBWecHgdGM7h1JZtkReprT90MSKAayzo8CkzmXnJfkioCs81eAN+RP3Bnr/EDR7KDo2946HwBvgYmiD8tQB9gEZo1WnyRAz4DZimCS+g3cLwRknZ8EXtcAE2vr1EDW+XFghWr2riydBIvv1zTwCrgRmW1gymjlEjB3AYdw5RRRC5hPwBDV8wmYW3RHpnYY4LAF9Kd09Fvnr0b1DNDXAxiAr3nzId5j7vWCJNLuaSbopdox/mq7zhUj0UaTgI5o2Ah9NFp1mgS0CvXuukUUAu+gOUAbRqs2NAdoJS6aABQCi3GjCUDrRqu9uNEEoLlkIw8oPih9r4+FHWAhabRI/6A7MFodRvXzmmD2gQdGq86/QA/pHspitSMPAKPVS+Ax1Y3UL7oHwhGj1X//l/4A8FSAFPEs6zUAAAAASUVORK5CYII=";
                    final byte[] unlikedBytes = Base64.decode(unlikedBase64, Base64.DEFAULT);
                    imageView.setImageBitmap(BitmapFactory.decodeByteArray(unlikedBytes, 0, unlikedBytes.length));
                }
            }
        };
        likeStatus.addResourceChangedObserver(likeStatusChangedObserver);

        // Both observers run once right after registration, so the label and icon show the newly
        // bound entity's values without waiting for a change.
        likesSummaryChangedObserver.callOnResourceChanged();
        likeStatusChangedObserver.callOnResourceChanged();
    }

    @Override
    public void onClick(View v) {
        // The view changes neither the count nor the icon itself; both are updated only through
        // the observers.
        activity.toggleLike(getContext());
    }
}
