/*
 * Parses a notification into its basic fields plus origin and subject entities found under
 * relations.data. Origin and subject are each objects keyed by an entity type, and the value under
 * the matched key is parsed as a full Entity through ResourceFactory. The Type enum lists
 * notification kinds, but parse does not read it.
 */
package com.peldelix.sdk.resources;

import com.peldelix.sdk.resource.Resource;
import com.peldelix.sdk.resource.ResourceFactory;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class Notification extends Resource {

	/**
	 * The same recognized keys that Entity uses.
	 */
	private static final List<String> entityTypes = Arrays.asList(
			"user", "game", "developer", "charity", "cause", "activity");

	public enum Type {
		COMMENT, LIKE, FOLLOW, ACTIVITY
	}

	private NotificationBasic notificationBasic;
	private Entity originEntity;
	private String originEntityType;
	private Entity subjectEntity;
	private String subjectEntityType;

	public NotificationBasic getNotificationBasic() {
		return notificationBasic;
	}

	public Entity getOrigin() {
		return originEntity;
	}

	public Entity getSubject() {
		return subjectEntity;
	}

	@Override
	protected void parse(JSONObject pSource) throws Exception {
		notificationBasic = new ResourceFactory<NotificationBasic>(NotificationBasic.class,
				pSource.getJSONObject("notification")).get(0);

		JSONObject origin = pSource.getJSONObject("relations").getJSONObject("data").getJSONObject("origin");
		originEntityType = findEntityKey(origin.keys());
		// If no recognized key exists, the type is null and parsing fails; the value under the key
		// must itself carry a uri.
		originEntity = new ResourceFactory<Entity>(Entity.class, origin.getJSONObject(originEntityType)).get(0);

		// relations.data is looked up again rather than reused, so both lookups must succeed.
		JSONObject subject = pSource.getJSONObject("relations").getJSONObject("data").getJSONObject("subject");
		subjectEntityType = findEntityKey(subject.keys());
		subjectEntity = new ResourceFactory<Entity>(Entity.class, subject.getJSONObject(subjectEntityType)).get(0);
	}

	/**
	 * Returns the first match in key iteration order, or null when none match.
	 */
	private String findEntityKey(Iterator<?> pKeys) {
		while (pKeys.hasNext()) {
			String nextKey = (String) pKeys.next();
			if (entityTypes.contains(nextKey))
				return nextKey;
		}

		return null;
	}

}
