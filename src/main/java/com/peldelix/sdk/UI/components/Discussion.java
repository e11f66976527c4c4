/*
 * Builds the view tree of one card in code. A RelativeLayout body holds children placed by rules
 * that name each other's ids. Below it sit a footer row with the Like and Comments counters, a
 * load-more link and a spinner. The optional parts start hidden: the owner badge, the follow
 * button, the target panel, the link and the spinner. Code that binds the data reaches every child
 * through findViewById with these ids; CommentList does so for the spinner.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.strings.StringsResource;

/**
 * One activity card of the feed and of a discussion: avatar, name, time, text, an optional panel
 * naming the target it was posted on, and a footer with the like and comment counters. The
 * adapters find the children by these fixed ids.
 */
public class Discussion extends LinearLayout {
    /**
     * Each child's id. The body's RelativeLayout rules below also name siblings by these ids.
     */
    public static final int DISCUSSION_ID = 200;
    public static final int AVATAR_ID = 201;
    public static final int NAME_ID = 202;
    public static final int CONTENT_ID = 203;
    public static final int TIME_ID = 204;
    public static final int HI5_ID = 205;
    public static final int COMMENT_ID = 206;
    public static final int OWNER_ID = 207;
    public static final int FOLLOW_ID = 208;
    public static final int REMOTE_ID = 209;
    public static final int REMOTE_AVATAR = 210;
    public static final int REMOTE_NAME = 211;
    public static final int REMOTE_STARS = 212;
    public static final int LOADMORE_ID = 213;
    public static final int PROGRESSBAR_ID = 214;
    public static final int FOOTER_ID = 215;

    public Discussion(Context context) {
        super(context);

        Utilities.Scaler scaler = new Utilities.Scaler(context);
        RelativeLayout.LayoutParams params;

        setId(DISCUSSION_ID);
        // AbsListView params because the card is used as a list row.
        setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(0xFFFFFFFF);

        RelativeLayout body = new RelativeLayout(context);
        // No bottom padding: the footer row follows directly.
        body.setPadding(scaler.scale(8), scaler.scale(8), scaler.scale(8), 0);
        addView(body);

        // Avatar 48dp, with an 8dp gap before the text column.
        params = new RelativeLayout.LayoutParams(scaler.scale(48), scaler.scale(48));
        params.rightMargin = scaler.scale(8);
        AvatarImageView avatar = new AvatarImageView(context);
        avatar.setId(AVATAR_ID);
        avatar.setLayoutParams(params);
        body.addView(avatar);

        // Author badge over the avatar's corner.
        params = new RelativeLayout.LayoutParams(scaler.scale(16), scaler.scale(16));
        params.addRule(RelativeLayout.ALIGN_BOTTOM, AVATAR_ID);
        params.addRule(RelativeLayout.ALIGN_RIGHT, AVATAR_ID);
        ImageView owner = new ImageView(context);
        owner.setId(OWNER_ID);
        owner.setLayoutParams(params);
        byte[] bytes = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAASElEQVR42q3TOw4AEBBFUQu0aDu7Gg3B/F5xOrnJMBqjtwrrAEsqwCEU4MEVwPAN4HQNELQFSNIFyiNILlHyjJJFkqyy5DO5TFVOeq/Oc1HtAAAAAElFTkSuQmCC", Base64.DEFAULT);
        owner.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        owner.setVisibility(View.INVISIBLE);
        body.addView(owner);

        // Follow comes with RelativeLayout params of its own, which get the rules here. It can
        // point BELOW TIME_ID before the time view is added, because RelativeLayout orders its
        // children by their rules, not by when they were added.
        Follow follow = new Follow(context);
        follow.setId(FOLLOW_ID);
        ((RelativeLayout.LayoutParams) follow.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ((RelativeLayout.LayoutParams) follow.getLayoutParams()).addRule(RelativeLayout.BELOW, TIME_ID);
        follow.setVisibility(View.GONE);
        body.addView(follow);

        // Time sits at the top right. The name is laid out between the avatar and the time, so a
        // long name stops short of it.
        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        TextView time = new TextView(context);
        time.setId(TIME_ID);
        time.setLayoutParams(params);
        time.setTextColor(0xFFCFD3D9);
        time.setTextSize(12);
        body.addView(time);

        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.RIGHT_OF, AVATAR_ID);
        params.addRule(RelativeLayout.LEFT_OF, TIME_ID);
        TextView name = new TextView(context);
        name.setId(NAME_ID);
        name.setLayoutParams(params);
        name.setTextColor(0xFF323945);
        name.setTextSize(14);
        name.setTypeface(Typeface.DEFAULT_BOLD);
        name.setSingleLine();
        body.addView(name);

        // The text fills the column right of the avatar, under the name and left of the follow
        // button.
        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.RIGHT_OF, AVATAR_ID);
        params.addRule(RelativeLayout.BELOW, NAME_ID);
        params.addRule(RelativeLayout.LEFT_OF, FOLLOW_ID);
        TextView content = new TextView(context);
        content.setId(CONTENT_ID);
        content.setLayoutParams(params);
        content.setTextColor(0xFF323945);
        content.setTextSize(14);
        body.addView(content);

        // The target panel: where the activity was posted, with the target's follower count.
        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.RIGHT_OF, AVATAR_ID);
        params.addRule(RelativeLayout.BELOW, CONTENT_ID);
        params.topMargin = scaler.scale(8);
        RelativeLayout remote = new RelativeLayout(context);
        remote.setId(REMOTE_ID);
        remote.setLayoutParams(params);
        remote.setBackgroundColor(0xFFEAEDF1);
        remote.setPadding(scaler.scale(4), scaler.scale(4), scaler.scale(4), scaler.scale(4));
        remote.setVisibility(View.GONE);
        body.addView(remote);

        params = new RelativeLayout.LayoutParams(scaler.scale(24), scaler.scale(24));
        params.rightMargin = scaler.scale(8);
        AvatarImageView remoteAvatar = new AvatarImageView(context);
        remoteAvatar.setId(REMOTE_AVATAR);
        remoteAvatar.setLayoutParams(params);
        remote.addView(remoteAvatar);

        // The name sits right of the 24dp target avatar, vertically centred; the stars text goes
        // at the panel's right end.
        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.RIGHT_OF, REMOTE_AVATAR);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        TextView remoteName = new TextView(context);
        remoteName.setId(REMOTE_NAME);
        remoteName.setLayoutParams(params);
        remoteName.setTextColor(0xFF323945);
        remoteName.setTypeface(Typeface.DEFAULT_BOLD);
        remote.addView(remoteName);

        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        TextView remoteStars = new TextView(context);
        remoteStars.setId(REMOTE_STARS);
        remoteStars.setLayoutParams(params);
        remoteStars.setTextColor(0xFF9EA6B2);
        remote.addView(remoteStars);

        LinearLayout footer = new LinearLayout(context);
        footer.setId(FOOTER_ID);
        footer.setOrientation(LinearLayout.HORIZONTAL);
        // The 64dp left padding equals the body's 8dp padding plus the 48dp avatar and its 8dp
        // margin, so the counters line up under the text column.
        footer.setPadding(scaler.scale(64), 0, 0, 0);
        addView(footer);

        Like like = new Like(context);
        like.setId(HI5_ID);
        footer.addView(like);

        Comments comments = new Comments(context);
        comments.setId(COMMENT_ID);
        footer.addView(comments);

        // A 32dp full-width link under the footer, hidden at first.
        TextView loadMore = new TextView(context);
        loadMore.setId(LOADMORE_ID);
        loadMore.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, scaler.scale(32)));
        loadMore.setGravity(Gravity.CENTER);
        loadMore.setTextColor(0xFF41A5EF);
        loadMore.setText(StringsResource.getInstance().get("SocialBarMoreCommentsButton"));
        loadMore.setVisibility(View.GONE);
        addView(loadMore);

        // A 32dp centred spinner, hidden at first; CommentList's finish hides it again on row 0.
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(scaler.scale(32), scaler.scale(32));
        progressParams.gravity = Gravity.CENTER_HORIZONTAL;
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setId(PROGRESSBAR_ID);
        progressBar.setLayoutParams(progressParams);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
        addView(progressBar);
    }
}
