/*
 * Represents either a user, game, developer, charity or cause profile, or an activity, parsed from
 * JSON whose entity key selects the shape. Activities carry like and comment counts, the caller's
 * like status, and owner and target entities. The other kinds carry a basic profile plus follow
 * counts and the caller's follow status. toggleFollow and toggleLike either ask an online caller
 * without a user session to log in, or send an operation and flip the local state at once,
 * flipping it back if the operation fails.
 */
package com.peldelix.sdk.resources;

import android.content.Context;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.FloatingScreen;
import com.peldelix.sdk.UI.Layer;
import com.peldelix.sdk.UI.content.Authenticate;
import com.peldelix.sdk.error.ErrorManager;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.ToggleFollow;
import com.peldelix.sdk.operations.ToggleLike;
import com.peldelix.sdk.resource.Resource;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.strings.StringsResource;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class Entity extends Resource {

    /**
     * The recognized top-level keys; the first one found in the source names the entity type.
     */
    private static final List<String> entityTypes = Arrays.asList(
            //@formatter:off
                "user", "game", "developer", "charity", "cause", "activity"
            //@formatter:on
            );

    private String entityType;

    private EntityBasic entityBasic;
    private ActivityBasic activityBasic;
    private RelationshipsSummary relationshipsSummary;
    private RelationshipStatus relationshipStatus;
    private LikesSummary likesSummary;
    private CommentsSummary commentsSummary;
    private LikeStatus likeStatus;
    /**
     * Only set for activities; both are themselves full Entity instances parsed recursively.
     */
    private Entity owner;
    private Entity target;

    public String getEntityType() {
        return entityType;
    }

    public EntityBasic getEntityBasic() {
        return entityBasic;
    }

    public ActivityBasic getActivityBasic() {
        return activityBasic;
    }

    public RelationshipsSummary getRelationshipsSummary() {
        return relationshipsSummary;
    }

    public RelationshipStatus getRelationshipStatus() {
        return relationshipStatus;
    }

    public LikesSummary getLikesSummary() {
        return likesSummary;
    }

    public CommentsSummary getCommentsSummary() {
        return commentsSummary;
    }

    public LikeStatus getLikeStatus() {
        return likeStatus;
    }

    public Entity getOwner() {
        return owner;
    }

    public Entity getTarget() {
        return target;
    }

    @Override
    protected void parse(JSONObject pSource) throws Exception {
        // If no recognized key exists, findEntityKey returns null and the equals call throws
        // NullPointerException, which update passes on.
        entityType = findEntityKey(pSource.keys());
        // Each branch assigns only its own fields, so fields of the other shape keep values from
        // an earlier parse or stay null.
        if (entityType.equals("activity")) {
            activityBasic = new ResourceFactory<ActivityBasic>(ActivityBasic.class,
                    pSource.getJSONObject(entityType)).get(0);
            likesSummary = new ResourceFactory<LikesSummary>(LikesSummary.class,
                    pSource.getJSONObject("likesCount")).get(0);
            commentsSummary = new ResourceFactory<CommentsSummary>(CommentsSummary.class,
                    pSource.getJSONObject("commentsCount")).get(0);
            likeStatus = new ResourceFactory<LikeStatus>(LikeStatus.class, pSource.getJSONObject("likeStatus")).get(0);

            // Owner and target sit under relations.data, and each needs its own uri.
            JSONObject data = pSource.getJSONObject("relations").getJSONObject("data");
            owner = new ResourceFactory<Entity>(Entity.class, data.getJSONObject("owner")).get(0);
            target = new ResourceFactory<Entity>(Entity.class, data.getJSONObject("target")).get(0);

        } else if (entityType.equals("user")) {
            // The raw Class cast lets a factory that creates UserBasic objects be typed as
            // EntityBasic; the instance is cached under its uri like any other.
            entityBasic = new ResourceFactory<EntityBasic>((Class) UserBasic.class, pSource.getJSONObject(entityType)).get(0);
            relationshipsSummary = new ResourceFactory<RelationshipsSummary>(RelationshipsSummary.class,
                    pSource.getJSONObject("relationshipsSummary")).get(0);
            relationshipStatus = new ResourceFactory<RelationshipStatus>(RelationshipStatus.class,
                    pSource.getJSONObject("relationshipStatus")).get(0);
        } else {
            // Game, developer, charity and cause profiles share the EntityBasic parser.
            entityBasic = new ResourceFactory<EntityBasic>(EntityBasic.class, pSource.getJSONObject(entityType)).get(0);
            relationshipsSummary = new ResourceFactory<RelationshipsSummary>(RelationshipsSummary.class,
                    pSource.getJSONObject("relationshipsSummary")).get(0);
            relationshipStatus = new ResourceFactory<RelationshipStatus>(RelationshipStatus.class,
                    pSource.getJSONObject("relationshipStatus")).get(0);
        }
    }

    /**
     * Returns the first match in the iterator's order; org.json does not promise key order, so a
     * source with two recognized keys may resolve either way.
     */
    private String findEntityKey(Iterator<?> pKeys) {
        while (pKeys.hasNext()) {
            String nextKey = (String) pKeys.next();
            if (entityTypes.contains(nextKey)) {
                return nextKey;
            }
        }

        return null;
    }

	/**
	 * With connectivity and no user session, shows a login floating screen and sends nothing;
	 * otherwise, including when offline, it sends the operation.
	 */
	public void toggleFollow(final Context context) {
		if(OperationHandler.connectivity && !Session.getInstance().has(Session.Entity.Type.USER)) {
			FloatingScreen floatingScreen = new FloatingScreen(context);
			floatingScreen.addContentView(new Authenticate(context, StringsResource.getInstance().get("LogInTitle")));
			Layer.getInstance().addFloatingScreen(floatingScreen);
		}
		else {
            ToggleFollow toggleFollow = new ToggleFollow();
            toggleFollow.entity = entityBasic.getGuid();
            // The operation gets the state before the flip, since toggleFollowLocally runs only
            // after sendOperation.
            toggleFollow.isFollowed = relationshipStatus.isFollowing();
            toggleFollow.setObserver(new OperationObserver(true) {

                @Override
                protected void onSuccess(OperationBase pOperation) {

                }

                @Override
                protected void onFailure(OperationBase pOperation) {
                    // Undoes the optimistic change; the error shown depends on whether
                    // connectivity is up when the failure arrives.
                    Entity.this.toggleFollowLocally();
                    ErrorManager.error(context, OperationHandler.connectivity ? ErrorManager.Error.GenericErrorOccurred : ErrorManager.Error.NoInternetConnection);

                }

            });

            OperationHandler.getInstance().sendOperation(toggleFollow);
            // Optimistic update: the count and status change before any reply arrives, and each
            // setter notifies its own observers.
            toggleFollowLocally();
        }
	}

	/**
	 * Moves the follower count by one in the direction of the change, then flips the status; e.g.
	 * following with 10 followers becomes not following with 9. Needs relationshipStatus and
	 * relationshipsSummary, which only non-activity entities have.
	 */
	private void toggleFollowLocally() {
		if (relationshipStatus.isFollowing()) {
			relationshipsSummary.setNumberOfFollowers(relationshipsSummary.getNumberOfFollowers() - 1);
		}
		else {
			relationshipsSummary.setNumberOfFollowers(relationshipsSummary.getNumberOfFollowers() + 1);
		}
		
		relationshipStatus.setFollowing(!relationshipStatus.isFollowing());
	}

	/**
	 * Same flow as toggleFollow, but for likes; it reads activityBasic and likeStatus, which only
	 * activity entities have.
	 */
	public void toggleLike(final Context context) {
		if(OperationHandler.connectivity && !Session.getInstance().has(Session.Entity.Type.USER)) {
			FloatingScreen floatingScreen = new FloatingScreen(context);
			floatingScreen.addContentView(new Authenticate(context, StringsResource.getInstance().get("LogInTitle")));
			Layer.getInstance().addFloatingScreen(floatingScreen);
		}
		else {
            ToggleLike toggleLike = new ToggleLike();
            // The like target is identified by the activity's guid, and the prior liked state is
            // sent.
            toggleLike.id = activityBasic.getGuid();
            toggleLike.liked = likeStatus.isLiked();

            toggleLike.setObserver(new OperationObserver(true) {

                @Override
                protected void onSuccess(OperationBase pOperation) {
                }

                @Override
                protected void onFailure(OperationBase pOperation) {
                    Entity.this.toggleLikeLocally();
                    ErrorManager.error(context, OperationHandler.connectivity ? ErrorManager.Error.GenericErrorOccurred : ErrorManager.Error.NoInternetConnection);
                }

            });

            OperationHandler.getInstance().sendOperation(toggleLike);
            toggleLikeLocally();

        }
	}

	/**
	 * E.g. liked with 5 likes becomes unliked with 4. The count changes first, so observers of
	 * likesSummary run while likeStatus still shows the old value.
	 */
	private void toggleLikeLocally() {
		if (likeStatus.isLiked()) {
			likesSummary.setNumberOfLikes(likesSummary.getNumberOfLikes() - 1);
		}
		else {
			likesSummary.setNumberOfLikes(likesSummary.getNumberOfLikes() + 1);
		}
		
		likeStatus.setLiked(!likeStatus.isLiked());
	}

}
