/*
 * Builds one leaderboard row that shows a user's avatar, tag, rank and score, laid out in a
 * RelativeLayout with a dark background. The constructor creates and positions all four child
 * views once, and the setters only change their content or visibility afterwards. Tag, rank and
 * score form a column to the right of the avatar, and each one is anchored to the view above it
 * through view ids. The avatar is filled asynchronously by a GetImage operation, while
 * setNoScoreYet and setScore switch the score line off and on.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.GetImage;
import com.peldelix.sdk.strings.StringsResource;

public class MyScore extends RelativeLayout
{
    /**
     * These ids let RelativeLayout rules refer to sibling views. The tag and rank rules below
     * resolve through them.
     */
    public static int RANK_ID = 0x65;

    public static int AVATAR_ID = 0x66;

    private TextView rank;

    private TextView tag;

    private TextView score;

    private AvatarImageView avatar;

    private Utilities.Scaler scaler;

    public static int TAG_ID = 0x68;

	public MyScore(Context context)
    {
        super(context);

        scaler = new Utilities.Scaler(context);

        LayoutParams rlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(rlp);

        this.setBackgroundColor(0xff252525);

        // The avatar box is 48 scaled units square with a margin of 8 on every side, so the text
        // column starts to the right of a band 64 units wide.
        LayoutParams avatarRlp = new LayoutParams(scaler.scale(48), scaler.scale(48));
        avatarRlp.setMargins(scaler.scale(8), scaler.scale(8), scaler.scale(8),
                        scaler.scale(8));
        avatar = new AvatarImageView(context);
        avatar.setId(AVATAR_ID);
        avatar.setLayoutParams(avatarRlp);
        this.addView(avatar);

        LayoutParams tagRlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tagRlp.addRule(RelativeLayout.RIGHT_OF, avatar.getId());
        tagRlp.topMargin = scaler.scale(8);
        tag = new TextView(context);
        tag.setId(TAG_ID);
        tag.setLayoutParams(tagRlp);
        tag.setTextColor(0xffffffff);
        tag.setTextSize(14);
        tag.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tag.setIncludeFontPadding(false);
        this.addView(tag);

        rank = new TextView(context);
        rank.setId(RANK_ID);
        LayoutParams rankRlp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
        rankRlp.addRule(RelativeLayout.RIGHT_OF, avatar.getId());
        // This works only because tag received TAG_ID above. Without an id, the BELOW rule would
        // have no anchor.
        rankRlp.addRule(RelativeLayout.BELOW, tag.getId());
        rank.setLayoutParams(rankRlp);
        rank.setTextColor(0xffffffff);
        rank.setTextSize(12);
        rank.setId(RANK_ID);
        this.addView(rank);

        score = new TextView(context);
        LayoutParams scoreRlp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
        scoreRlp.addRule(RelativeLayout.RIGHT_OF, avatar.getId());
        // Score is anchored through the RANK_ID constant, the same value rank carries. Score gets
        // no id of its own because no view is placed relative to it.
        scoreRlp.addRule(RelativeLayout.BELOW, RANK_ID);
        score.setLayoutParams(scoreRlp);
        score.setTextColor(0xffffffff);
        score.setTextSize(12);
        this.addView(score);
    }

    public void setRank(int value)
    {
        // The bold ranges below are fixed offsets into this "Rank " prefix, so changing the prefix
        // means changing those offsets too.
        String text = "Rank " + value;
        SpannableStringBuilder sb = new SpannableStringBuilder(text);

        // The same span is applied twice; the second call moves it to the number part
        StyleSpan bss = new StyleSpan(Typeface.BOLD);
        sb.setSpan(bss, 0, 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // "Rank " is five characters, so the span covers the space and the digits. For example,
        // value=12 gives "Rank 12" with bold over 4..7.
        sb.setSpan(bss, 4, sb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        rank.setText(sb);
    }

    public void setAvatar(String url)
    {
        GetImage op = new GetImage();
        op.url = url;
        // On failure nothing happens, and the avatar keeps whatever image it already shows.
        op.setObserver(new OperationObserver(true)
        {

            @Override
            protected void onFailure(OperationBase result)
            {

            }

            @Override
            protected void onSuccess(OperationBase result)
            {
                avatar.setEntityType("user");
                Bitmap imageToFit = ((GetImage) result).bitmap;
                // The fetched bitmap is forced into the 48-unit avatar box regardless of its
                // aspect ratio, and false turns off filtering during the resize.
                avatar.setImageBitmap(Bitmap.createScaledBitmap(imageToFit,
                                scaler.scale(48), scaler.scale(48), false));
            }

        });
        OperationHandler.getInstance().sendOperation(op);
    }

    public void setTag(String tag)
    {
        this.tag.setText(tag);
    }

    public void setScore(String label, int score)
    {
        String text = label + " " + score;
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        StyleSpan bss = new StyleSpan(Typeface.BOLD);
        // Bold starts after the label and its separating space, so only the digits are bold. For
        // example, label "Best" with score 350 gives "Best 350" with bold over 5..8. Label must be
        // non-null because its length is read here.
        sb.setSpan(bss, label.length() + 1, sb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        this.score.setText(sb);
        // Brings back the line that setNoScoreYet hides.
        this.score.setVisibility(View.VISIBLE);
    }

    public void setNoScoreYet()
    {
        // The message reuses the rank line, so a later setRank call overwrites it.
        rank.setText(StringsResource.getInstance().get("LeaderboardNoScore"));
        // Only this hides the score; setScore shows it again.
        score.setVisibility(View.GONE);
    }

}
