/*
 * Binds the rows of one discussion thread to list views: row 0 is the discussed activity, drawn as
 * a header, and each later row is one of its loaded comments. Rows are built once as Discussion
 * components, and their child views are cached in a ViewHolder kept as the row's tag. Each bind
 * sets every conditional view on both branches, because a row built for the header can come back
 * at a comment position and the reverse. The header also shows the target panel when the target is
 * not the session's game, and a load-more link that hands off to the list's refresh listener.
 * Avatars load through GetImage, and the view's tag guards against replies that arrive after the
 * view was rebound.
 */
package com.peldelix.sdk.UI.content;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.components.AvatarImageView;
import com.peldelix.sdk.UI.components.Comments;
import com.peldelix.sdk.UI.components.Discussion;
import com.peldelix.sdk.UI.components.Follow;
import com.peldelix.sdk.UI.components.Like;
import com.peldelix.sdk.UI.components.LoadMoreListView;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.observers.EntityChangedObserver;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.GetImage;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.ActivityBasic;
import com.peldelix.sdk.resources.Entity;
import com.peldelix.sdk.resources.EntityBasic;

public class CommentAdapter extends BaseAdapter {
    private Context context;
    /**
     * Position 0 must be the thread's activity, since the header logic and the owner marker both
     * read activities.get(0).
     */
    private ResourceFactory<Entity> activities;
    /**
     * Used only to reach the list's refresh listener when the header's load-more link is tapped.
     */
    private LoadMoreListView loadMoreListView;
    private ContentView contentView;
    private Utilities.Scaler scaler;
    /**
     * Stays null until the session holds a game; while it is null, every header target counts as
     * remote and its panel is shown.
     */
    private String gameGuid;
    private EntityChangedObserver gameObserver;

    public CommentAdapter(Context aContext, ResourceFactory<Entity> aDiscussions, LoadMoreListView aListView, ContentView aContentView) {
        context                 = aContext;
        loadMoreListView        = aListView;
        activities              = aDiscussions;
        contentView             = aContentView;
        scaler = new Utilities.Scaler(aContext);

        final Session session = Session.getInstance();
        if (session.has(Session.Entity.Type.GAME)) {
            gameGuid = session.get(Session.Entity.Type.GAME).getGuid();
        }

        // Re-reads the game guid on each entity change while a game is present; if the game leaves
        // the session, the last guid is kept.
        gameObserver = new EntityChangedObserver(false) {
            @Override
            protected void onEntityChanged(Session.Entity.Type type, Session.Entity oldEntity, Session.Entity entity) {

                if (session.has(Session.Entity.Type.GAME)) {
                    gameGuid = session.get(Session.Entity.Type.GAME).getGuid();
                }
            }
        };
    }

    // The game observer lives while a list shows this adapter: a list registers with its adapter
    // when attached and unregisters when detached, so a dropped screen's adapter is not kept.
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        Session.addEntityChangedObserver(gameObserver);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        Session.removeOnEntityChangedObserver(gameObserver);
    }

    @Override
    public int getCount() {
        return activities.size();
    }

    @Override
    public Object getItem(int i) {
        // Rows expose no item object, and every id is 0, so the list can tell rows apart only by
        // position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;

        // The first bind for a row looks up its children once; the owner icon starts hidden, and
        // the comments counter mirrors the row's pressed state.
        if (convertView == null) {
            convertView = new Discussion(context);
            holder = new ViewHolder();
            holder.avatar = (AvatarImageView) convertView.findViewById(Discussion.AVATAR_ID);
            holder.name = (TextView)convertView.findViewById(Discussion.NAME_ID);
            holder.content = (TextView)convertView.findViewById(Discussion.CONTENT_ID);
            holder.time = (TextView)convertView.findViewById(Discussion.TIME_ID);
            holder.like = (Like)convertView.findViewById(Discussion.HI5_ID);
            holder.comments = (Comments)convertView.findViewById(Discussion.COMMENT_ID);
            holder.owner_icon = (ImageView) convertView.findViewById(Discussion.OWNER_ID);
            holder.owner_icon.setVisibility(View.INVISIBLE);
            holder.comments.setDuplicateParentStateEnabled(true);

            holder.remote = (RelativeLayout)convertView.findViewById(Discussion.REMOTE_ID);
            holder.remote_avatar = (AvatarImageView) convertView.findViewById(Discussion.REMOTE_AVATAR);
            holder.remote_name = (TextView) convertView.findViewById(Discussion.REMOTE_NAME);
            holder.remote_stars = (TextView) convertView.findViewById(Discussion.REMOTE_STARS);

            holder.follow = (Follow)convertView.findViewById(Discussion.FOLLOW_ID);

            holder.loadMore = (TextView)convertView.findViewById(Discussion.LOADMORE_ID);
            holder.progressBar = (ProgressBar)convertView.findViewById(Discussion.PROGRESSBAR_ID);
            holder.footer = (LinearLayout)convertView.findViewById(Discussion.FOOTER_ID);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Indexes the factory directly, so the position must lie below activities.size(), as
        // getCount guarantees.
        Entity activity = activities.get(position);
        ActivityBasic activityBasic = activity.getActivityBasic();
        Entity owner = activity.getOwner();
        EntityBasic ownerBasic = owner.getEntityBasic();

        holder.name.setText(ownerBasic.getDisplayName());
        holder.setAvatar(holder.avatar, owner);

        holder.content.setText(activityBasic.getText());
        // The activity date is scaled by 1000 to match currentTimeMillis, so a date of 90 becomes
        // 90,000 ms before the relative time is worked out.
        holder.time.setText(Utilities.getRelativeTime(activityBasic.getDate() * 1000L, System.currentTimeMillis()));
        holder.like.setResource(activity);
        holder.comments.setResource(activity);
        // Follow shows itself, or hides itself on the signed-in user's rows.
        holder.follow.setEntity(owner);

        // The header row keeps its comments counter, a transparent footer and a 64-unit indent;
        // comment rows take a white footer and an 88-unit indent.
        if (position == 0) {
            holder.comments.setVisibility(View.VISIBLE);
            // A reused comment row gets the header's footer back.
            holder.footer.setBackgroundColor(Color.TRANSPARENT);
            holder.footer.setPadding(scale(64), 0, 0, 0);

            Entity entityTarget = activity.getTarget();
            EntityBasic entityTargetBasic = entityTarget.getEntityBasic();

            // The target panel appears when the activity points at something other than the
            // current game, for example another user's wall.
            if (!entityTargetBasic.getGuid().equals(gameGuid))
            {
                holder.remote.setVisibility(View.VISIBLE);
                holder.remote_name.setText(entityTargetBasic.getDisplayName());
                holder.setAvatar(holder.remote_avatar, entityTarget);
                // The panel's star figure is the target's follower count, shown as plain digits.
                holder.remote_stars.setText(Integer.toString(entityTarget.getRelationshipsSummary().getNumberOfFollowers()));
            } else {
                holder.remote.setVisibility(View.GONE);
            }

            // The link shows once at least 6 rows are loaded and fewer comments are loaded than
            // the summary counts: with 6 rows and 10 comments, 5 < 10 shows it, and with 11 rows
            // and 10 comments it stays hidden.
            if (activities.size() >= 6 && (activities.size() - 1) < activities.get(0).getCommentsSummary().getNumberOfComments()) {
                holder.loadMore.setVisibility(View.VISIBLE);
                // A reused header whose link was tapped keeps no spinner beside the link.
                holder.progressBar.setVisibility(View.GONE);

                // The listener captures this holder, so the tap swaps the link for the spinner on
                // the row that was tapped.
                final ViewHolder viewHolder = holder;
                holder.loadMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The link is hidden before the refresh listener is called, so it cannot
                        // be tapped again while loading.
                        viewHolder.loadMore.setVisibility(View.GONE);
                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                        loadMoreListView.getOnRefreshListener().onLoadMoreClicked();
                    }
                });
            } else {
                holder.loadMore.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
            }

        } else {
            // Comment rows never show the load-more link or the comments counter, whatever the row
            // showed before it was recycled.
            holder.footer.setBackgroundColor(Color.WHITE);
            holder.loadMore.setVisibility(View.GONE);
            holder.comments.setVisibility(View.GONE);
            holder.footer.setPadding(scale(88), 0 , 0, 0);
            // A reused header row must not keep its target panel or spinner.
            holder.remote.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
        }

        // Marks every row written by the author of row 0, including row 0 itself; the else branch
        // clears a mark left on a recycled row.
        if (activities.get(0).getOwner().getEntityBasic().getGuid().equals(owner.getEntityBasic().getGuid())) {
            holder.owner_icon.setVisibility(View.VISIBLE);
        } else {
            holder.owner_icon.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Converts a design size through the Scaler built from this adapter's context; it is used for
     * footer indents and avatar sizes.
     */
    protected int scale(int pixels) {
        return scaler.scale(pixels);
    }

    private class ViewHolder {
        public AvatarImageView avatar;
        public TextView name;
        public TextView content;
        public TextView time;
        public Like like;
        public Comments comments;
        public ImageView owner_icon;
        public LinearLayout footer;
        public Follow follow;
        public RelativeLayout remote;
        public AvatarImageView remote_avatar;
        public TextView remote_name;
        public TextView remote_stars;
        public TextView loadMore;
        public ProgressBar progressBar;

        /**
         * Points the avatar's tap at a profile screen only for "user" entities and clears the tap
         * for anything else, then requests the avatar image.
         */
        private void setAvatar(final AvatarImageView imageView, final Entity entity) {
            if ("user".equals(entity.getEntityType())) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        contentView.next(new UserProfile(context, entity));
                    }
                });
            } else {
                imageView.setOnClickListener(null);
            }

            GetImage getImage = new GetImage();
            getImage.url = entity.getEntityBasic().getAvatar();
            OperationObserver observer = new OperationObserver(true) {
                @Override
                protected void onSuccess(OperationBase operationBase) {
                    // The observer is the view's tag only until the view is rebound; a reply for
                    // an earlier entity finds a newer tag and is dropped.
                    if (imageView.getTag() == this) {
                        imageView.setEntityType(entity.getEntityType());
                        // The fetched bitmap is resized to a 48 by 48 scaled square before it is
                        // shown.
                        Bitmap bitmap = Bitmap.createScaledBitmap(((GetImage) operationBase).bitmap, scale(48), scale(48), false);
                        imageView.setImageBitmap(bitmap);
                    }
                }

                @Override
                protected void onFailure(OperationBase operationBase) {

                }
            };
            getImage.setObserver(observer);
            // The tag is set before the request goes out, so the reply can match this observer as
            // soon as it arrives.
            imageView.setTag(observer);
            // A recycled view drops the avatar it showed; this entity's comes with the reply.
            imageView.setImageDrawable(null);
            OperationHandler.getInstance().sendOperation(getImage);
        }
    }
}
