/*
 * Binds a list of activities to compact discussion rows, each built once from a Discussion
 * component with its children cached in a ViewHolder tag. Each row shows the author, text capped
 * at four lines, relative time, like and comment counters, and a target panel when the activity's
 * target is not the session's game. Tapping a row opens the full comment thread for that activity
 * on the content view, and tapping a user avatar opens that user's profile. The game guid is
 * refreshed from the session only while a list holds this adapter.
 */
package com.peldelix.sdk.UI.content;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.components.AvatarImageView;
import com.peldelix.sdk.UI.components.Comments;
import com.peldelix.sdk.UI.components.Discussion;
import com.peldelix.sdk.UI.components.Like;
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

public class DiscussionAdapter extends BaseAdapter {
    private Context context;
    private ResourceFactory<Entity> activities;
    private ContentView contentView;
    private Utilities.Scaler scaler;
    /**
     * Stays null until the session holds a game; while it is null, every row shows its target
     * panel.
     */
    private String gameGuid;
    private EntityChangedObserver gameObserver;

    public DiscussionAdapter(Context aContext, ResourceFactory<Entity> aDiscussions, ContentView contentView) {
        context = aContext;
        activities = aDiscussions;
        this.contentView = contentView;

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
    public Entity getItem(int i) {
        // Returns the activity at the position; every id is 0, so rows are told apart only by
        // position.
        return activities.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        final ViewHolder holder;

        // The first bind for a row looks up its children once; the text is capped at 4 lines, so
        // long posts stay short until the thread is opened.
        if (convertView == null) {
            convertView = new Discussion(context);
            holder = new ViewHolder();
            holder.discussion = (Discussion) convertView.findViewById(Discussion.DISCUSSION_ID);
            holder.avatar = (AvatarImageView) convertView.findViewById(Discussion.AVATAR_ID);
            holder.name = (TextView)convertView.findViewById(Discussion.NAME_ID);
            holder.content = (TextView)convertView.findViewById(Discussion.CONTENT_ID);
            holder.content.setMaxLines(4);
            holder.time = (TextView)convertView.findViewById(Discussion.TIME_ID);
            holder.like = (Like)convertView.findViewById(Discussion.HI5_ID);
            holder.comments = (Comments)convertView.findViewById(Discussion.COMMENT_ID);

            holder.remote = (RelativeLayout)convertView.findViewById(Discussion.REMOTE_ID);
            holder.remote_avatar = (AvatarImageView) convertView.findViewById(Discussion.REMOTE_AVATAR);
            holder.remote_name = (TextView) convertView.findViewById(Discussion.REMOTE_NAME);
            holder.remote_stars = (TextView) convertView.findViewById(Discussion.REMOTE_STARS);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }

        final Entity activity = activities.get(position);
        final ActivityBasic activityBasic = activity.getActivityBasic();
        final Entity owner = activity.getOwner();
        final EntityBasic ownerBasic = owner.getEntityBasic();
        final Entity entityTarget = activity.getTarget();
        final EntityBasic entityTargetBasic = entityTarget.getEntityBasic();

        holder.name.setText(ownerBasic.getDisplayName());
        holder.setAvatar(holder.avatar, owner);
        holder.content.setText(activityBasic.getText());
        // The activity date is scaled by 1000 to match currentTimeMillis, so a date of 90 becomes
        // 90,000 ms.
        holder.time.setText(Utilities.getRelativeTime(activityBasic.getDate() * 1000L, System.currentTimeMillis()));
        holder.like.setResource(activity);
        holder.comments.setResource(activity);

        // The target panel appears when the activity targets something other than the current
        // game; the else branch hides a panel left on a recycled row.
        if (!entityTargetBasic.getGuid().equals(gameGuid))
        {
            holder.remote.setVisibility(View.VISIBLE);
            holder.remote_name.setText(entityTargetBasic.getDisplayName());
            holder.setAvatar(holder.remote_avatar, entityTarget);
            holder.remote_stars.setText(Integer.toString(entityTarget.getRelationshipsSummary().getNumberOfFollowers()));
        } else {
            holder.remote.setVisibility(View.GONE);
        }

        // The click listener is set again on every bind, because the row is recycled and must open
        // the activity it now shows. The content screen is written with its full name because the
        // imported Discussion is the row component.
        holder.discussion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a content view there is nowhere to push the thread, so the tap does
                // nothing.
                if (contentView != null) {
                    contentView.next(new com.peldelix.sdk.UI.content.Discussion(context, activity));
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {
        private Discussion discussion;
        private AvatarImageView avatar;
        private TextView name;
        private TextView content;
        private TextView time;
        private Like like;
        private Comments comments;
        private RelativeLayout remote;
        private AvatarImageView remote_avatar;
        private TextView remote_name;
        private TextView remote_stars;

        /**
         * Points a user avatar's tap at a profile screen and clears taps on other entity types,
         * then requests the image for this entity.
         */
        private void setAvatar(final AvatarImageView imageView, final Entity entity) {
            if ("user".equals(entity.getEntityType())) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // As with a row, a tap does nothing without a content view.
                        if (contentView != null) {
                            contentView.next(new UserProfile(context, entity));
                        }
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
                    // The observer is the view's tag only until the view is rebound; a late reply
                    // for an earlier entity is dropped.
                    if (imageView.getTag() == this) {
                        imageView.setEntityType(entity.getEntityType());
                        // The bitmap is resized to a 48 by 48 scaled square using the Scaler's
                        // float overload.
                        Bitmap bitmap = Bitmap.createScaledBitmap(((GetImage) operationBase).bitmap, scaler.scale(48.0F), scaler.scale(48.0F), false);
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
