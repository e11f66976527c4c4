/*
 * Builds one score row as a RelativeLayout 64 scaled units tall, with rank text at the left, an
 * avatar to its right, tag text above score text beside the avatar, a Follow view pinned to the
 * right edge and a hidden right-aligned my_score text. The constructor creates and positions every
 * child once. Callers then fill the row with setRank, setAvatar, setTag, setScore and setEntity,
 * and may call them again when the row is reused for another entity. setAvatar loads the picture
 * asynchronously through OperationHandler and keeps only the result of the latest request, using
 * the avatar view's tag.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.content.UserProfile;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.GetImage;
import com.peldelix.sdk.resources.Entity;

/**
 * A single score row: rank, avatar, tag, score and a follow button.
 */

public class Score extends RelativeLayout {

    /**
     * These ids are not final, and the layout rules below read them, so changing them at runtime
     * affects rows built afterwards.
     */
    public static int RANK_ID = 101;
    public static int AVATAR_ID = 102;
    public static int MYSCORE_ID = 103;
    public static int TAG_ID = 104;
    public static int FOLLOW_ID = 105;
    public static int SCORE_ID = 106;
    public static int RANK_TEXT_ID = 108;

    private Utilities.Scaler scaler;
    private TextView rank;
    private AvatarImageView avatar;
    private TextView tag;
    private TextView score;
    private TextView my_score;
    public Follow follow;



    public Score(Context context) {
        super(context);
        scaler = new Utilities.Scaler(context);
        // The height of 64 matches the 48 unit avatar plus its 8 unit top and bottom margins.
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, scaler.scale(64.0F)));

        /********** Rank *************/
        rank = new TextView(context);
        rank.setId(RANK_ID);
        // A minimum width of two ems keeps the avatar column in place whether the rank has one
        // digit or two.
        rank.setMinEms(2);

        RelativeLayout.LayoutParams rank_layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rank_layout.setMargins(scaler.scale(8.0F), scaler.scale(8.0F), 0, 0);
        rank.setLayoutParams(rank_layout);
        rank.setGravity(Gravity.NO_GRAVITY | Gravity.LEFT);
        rank.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        rank.setTextColor(0xFF9EA6B2);
        rank.setTextSize(12);
        // This replaces the id set above, so rank ends with RANK_TEXT_ID (108) and no view keeps
        // RANK_ID.
        rank.setId(RANK_TEXT_ID);
        rank.setIncludeFontPadding(false);
        addView(rank);


        /********** Avatar *************/
        RelativeLayout.LayoutParams avatar_layout = new RelativeLayout.LayoutParams(scaler.scale(48.0F), scaler.scale(48.0F));
        avatar_layout.setMargins(scaler.scale(8.0F), scaler.scale(8.0F), scaler.scale(8.0F), scaler.scale(8.0F));
        // rank.getId() is read after the second setId, so the avatar is anchored to id 108.
        avatar_layout.addRule(RIGHT_OF, rank.getId());

        avatar = new AvatarImageView(context);
        avatar.setId(AVATAR_ID);
        avatar.setLayoutParams(avatar_layout);
        addView(avatar);


        /********** Follow *************/
        follow = new Follow(context);
        // This reuses the params Follow created for itself and adds the row's rules to them; the
        // cast requires them to be RelativeLayout.LayoutParams.
        LayoutParams follow_layout = (LayoutParams) follow.getLayoutParams();
        follow_layout.addRule(ALIGN_PARENT_RIGHT);
        follow_layout.addRule(CENTER_VERTICAL);
        follow_layout.setMargins(0, 0, scaler.scale(8.0F), 0);
        follow.setLayoutParams(follow_layout);
        // INVISIBLE rather than GONE, so the button still takes its space at the right edge.
        follow.setVisibility(View.INVISIBLE);
        follow.setId(FOLLOW_ID);
        addView(follow);


        /********** Tag *************/
        RelativeLayout.LayoutParams tag_layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tag_layout.addRule(RelativeLayout.RIGHT_OF, avatar.getId());
        tag_layout.setMargins(0, scaler.scale(8.0F), 0, 0);

        tag = new TextView(context);
        tag.setId(TAG_ID);
        tag.setLayoutParams(tag_layout);
        tag.setTextColor(0xFF323945);
        tag.setTextSize(14);
        tag.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tag.setIncludeFontPadding(false);
        addView(tag);


        /********** Score *************/
        score = new TextView(context);
        RelativeLayout.LayoutParams score_layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        score_layout.addRule(RIGHT_OF, avatar.getId());
        // This uses the TAG_ID constant rather than tag.getId(); the two are equal because tag was
        // given TAG_ID.
        score_layout.addRule(BELOW, TAG_ID);
        score_layout.setMargins(0, scaler.scale(2.0F), 0, 0);
        score.setLayoutParams(score_layout);
        score.setTextColor(0xFF9EA6B2);
        score.setTextSize(14);
        score.setGravity(Gravity.NO_GRAVITY | Gravity.LEFT);
        score.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        score.setId(SCORE_ID);
        score.setIncludeFontPadding(false);
        addView(score);


        /********** My Score *************/
        my_score = new TextView(context);
        RelativeLayout.LayoutParams my_score_layout =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, scaler.scale(60.0F));
        my_score_layout.setMargins(scaler.scale(16.0F), 0, scaler.scale(16.0F), 0);
        my_score_layout.addRule(ALIGN_PARENT_RIGHT);
        my_score.setId(MYSCORE_ID);
        my_score.setLayoutParams(my_score_layout);
        my_score.setVisibility(View.GONE);
        my_score.setTextSize(16);
        my_score.setTextColor(0xffffffff);
        my_score.setTypeface(Typeface.DEFAULT_BOLD);
        addView(my_score);
    }

    /**
     * Set the rank
     *
     * @param value
     */
    public void setRank(int value) {
        // The rank is written with a trailing dot, so 3 is shown as "3.".
        rank.setText(Integer.toString(value) + ".");
    }


    /**
     * Set the avatar.
     *
     * @param entity
     * @param contentView
     */
    public void setAvatar(final Entity entity, final ContentView contentView) {
        // Only "user" entities open a profile. Other types clear the listener, so a reused row
        // cannot open the profile of the entity it showed before.
        if ("user".equals(entity.getEntityType())) {
            avatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    contentView.next(new UserProfile(getContext(), entity));
                }
            });
        } else {
            avatar.setOnClickListener(null);
        }

        GetImage operation = new GetImage();
        operation.url = entity.getEntityBasic().getAvatar();

        OperationObserver observer = new OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase operation) {
                // Ignore results of requests superseded by a later setAvatar call
                if (avatar.getTag() == this) {
                    avatar.setEntityType(entity.getEntityType());
                    Bitmap bitmap = ((GetImage) operation).bitmap;
                    // The bitmap is rescaled to the avatar's 48 unit box without filtering before
                    // it is shown.
                    bitmap = Bitmap.createScaledBitmap(bitmap, scaler.scale(48.0F), scaler.scale(48.0F), false);
                    avatar.setImageBitmap(bitmap);
                }
            }

            // A failed load leaves whatever image the avatar already shows.
            @Override
            protected void onFailure(OperationBase operation) {
            }
        };
        operation.setObserver(observer);
        // The tag is set before the operation is sent, so even an immediate callback matches this
        // observer.
        avatar.setTag(observer);
        OperationHandler.getInstance().sendOperation(operation);
    }

    /**
     * Set the tag text.
     *
     * @param tag
     */
    public void setTag(String tag) {
        // This overloads View.setTag(Object) for String arguments, so row.setTag("x") changes the
        // visible text and not the view's tag object.
        this.tag.setText(tag);
    }

    public void setEntity(Entity entity) {
        // Follow hides itself only on the row of the signed-in user, matched by guid, and shows
        // itself on any other. Bound on every row, so a row reused for the signed-in user stops
        // following the earlier entity.
        follow.setEntity(entity);
    }

    public void setTextColor(int color) {
        // my_score keeps its own white color.
        tag.setTextColor(color);
        score.setTextColor(color);
        rank.setTextColor(color);
    }

    /**
     * Set the score
     *
     * @param value
     */
    public void setScore(int value) {
        score.setText(Integer.toString(value));
    }

    public void hideRank() {
        // RelativeLayout skips a gone anchor that has no rule of its own, so the avatar moves to
        // the row's left edge.
        rank.setVisibility(View.GONE);
    }

}
