/*
 * Binds the notifications held in a ResourceFactory to list rows. Each row is a Notification
 * component whose child views are cached in a ViewHolder stored as the view's tag. On each bind
 * the row's text and icon are chosen by notification type, the time is shown relative to now,
 * unread rows are tinted, and the origin's avatar is requested through OperationHandler. Tapping
 * an unread row sends ToggleRead and flips the local status at once, flipping it back if the
 * operation fails. Every tap then opens a UserProfile or Discussion on the social bar.
 */
package com.peldelix.sdk.UI.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Html;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.Layer;
import com.peldelix.sdk.UI.components.AvatarImageView;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.strings.StringsResource;
import com.peldelix.sdk.operations.GetImage;
import com.peldelix.sdk.operations.ToggleRead;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Entity;
import com.peldelix.sdk.resources.Notification;
import com.peldelix.sdk.resources.NotificationBasic;

public class NotificationAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * Sole data source: getCount uses its size and getView indexes it by list position, so the
	 * list must be refreshed whenever it changes.
	 */
	private ResourceFactory<Notification> notifications;
	/**
	 * Turns the 48-unit avatar size into pixels for this context's display.
	 */
	private Utilities.Scaler scaler;
	
	public NotificationAdapter(Context context, ResourceFactory<Notification> notifications) {
		this.context = context;
		this.notifications = notifications;
		scaler = new Utilities.Scaler(context);
	}
	@Override
	public int getCount() {
		return notifications.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;
		// findViewById runs only when a row view is first built; later binds take the cached
		// holder from the tag.
		if (convertView == null) {
			convertView = new com.peldelix.sdk.UI.components.Notification(context);
			viewHolder = new ViewHolder();
			viewHolder.notification = (com.peldelix.sdk.UI.components.Notification) convertView.findViewById(com.peldelix.sdk.UI.components.Notification.NOTIFICATION_ID);
			viewHolder.avatar = (AvatarImageView) convertView.findViewById(com.peldelix.sdk.UI.components.Notification.AVATAR_ID);
			viewHolder.content = (TextView) convertView.findViewById(com.peldelix.sdk.UI.components.Notification.CONTENT_ID);
			viewHolder.time = (TextView) convertView.findViewById(com.peldelix.sdk.UI.components.Notification.TIME_ID);
			viewHolder.icon = (ImageView) convertView.findViewById(com.peldelix.sdk.UI.components.Notification.TYPE_ID);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final Notification notification = notifications.get(position);
		final NotificationBasic notificationBasic = notification.getNotificationBasic();
		
		Entity origin = notification.getOrigin();
		String ownername = origin.getEntityBasic().getDisplayName();
		final String type = notificationBasic.getType();
		final Entity subject = notification.getSubject();
		
		// Each recognised branch sets both the text and the icon, so nothing from a row's previous
		// notification stays visible.
		if (type.contentEquals("activity")) {
			// No wording for this type; clears what a recycled row showed before.
			viewHolder.content.setText("");
			viewHolder.icon.setImageDrawable(null);
		} else if (type.contentEquals("comment")) {
			// The origin's display name is bolded through Html.fromHtml and followed by the
			// localized wording for this type.
			viewHolder.content.setText(Html.fromHtml("<b>"+ ownername +"</b> " + StringsResource.getInstance().get("NotificationCommentedOnActivity")));
			// Embedded Base64 image data is decoded into a new Bitmap every time such a row is
			// bound.
			String imageString = "iVBORw0KGgoAAAANSUhEUgAAACAAAAAYCAYAAACbU/80AAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAAYmwAAGJsBSXWDlAAAABV0RVh0Q3JlYXRpb24gVGltZQAzLzE4LzE0ziXM0AAAABx0RVh0U29mdHdhcmUAQWRvYmUgRmlyZXdvcmtzIENTNui8sowAAAIOSURBVEiJ5dbPi01hGAfwzz0uk4Zoko0aiVKztFFSzGZScszC6mzkEBtqsrThH5CFNJvpnamZDiWaDiVNCTsp+VETSTML+RGaBhkyGYt7Rxcz957bTCjf1Xme9/s+3+97zvu+zynNzMz4m4j+qvq/YKDUiBCyfAm2Yhs6sBkbsAZLa6gf8RJP8BgPMZIm8aumDfQNDZeiKOrCQXRhVSOjdfAAF9CXJvHbugZClkfYjxPYtADRufAFAziZJvHr2eSPPRCyvB23EAqKd6dJXEIb3hXgt+AIRkOWd/9kIGR5B+5ie4FCs5iENIknVL5/UbThcsjyQxCFLG9FjrVNFFkoSugNWb6ljMPYWGDSJwziczV+XjMWVFYG7dir8REv41QpZPk17Cpg4EqaxHEBnpDlV7G7AHUqUtkci41vBXktZdxDZwFyZ8jy0/hQjQfSJB6HkOU9WF3NryxYD+6X0YujGr+JFTheE9/EePW5B+sLitbiTJQm8bOqgT+NwTSJhyJIk7gPB1Ruq6JYB9Vj3NqkeC9Sfr+KO3AOOwsWmsRyLCvIH0NPmsT5bGLOZhSyfAeOYU8TxevhNs5iOE3i6dqBuu04ZPk+XGxS7KtKS36EEVxPk/jFfORyg2LT8+RHVTrb0xrRCbzB2K+rrIdGBmrxHufRnybxnSbmLcjAN9xAPy6lSTy1WMKzKP33f8XfAbLmifNDEu3oAAAAAElFTkSuQmCC";
			byte[] data = Base64.decode(imageString, Base64.DEFAULT);
			Bitmap icon = BitmapFactory.decodeByteArray(data, 0, data.length);
			viewHolder.icon.setImageBitmap(icon);
		} else if (type.contentEquals("like")) {
			// The same comment test in the click handler decides which Discussion opens.
			if (subject.getActivityBasic().getIsComment()) {
				viewHolder.content.setText(Html.fromHtml("<b>"+ ownername +"</b> " + StringsResource.getInstance().get("NotificationLikedComment")));
			} else {
				viewHolder.content.setText(Html.fromHtml("<b>"+ ownername +"</b> " + StringsResource.getInstance().get("NotificationLikedActivity")));
			}
			String imageString = "iVBORw0KGgoAAAANSUhEUgAAACAAAAAYCAYAAACbU/80AAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAAYmwAAGJsBSXWDlAAAABV0RVh0Q3JlYXRpb24gVGltZQAzLzE4LzE0ziXM0AAAABx0RVh0U29mdHdhcmUAQWRvYmUgRmlyZXdvcmtzIENTNui8sowAAAFXSURBVEiJxZW9SwMxGMZ/LW2HgpsI4iQUkU4OOgoOIgh6i1MjJxjcHV30D3HJ0IOAo0Hr2kVHPwYHpYrg4OogKoLWQYUj4DX30bt3ypM87/v8SIaUcCylzRqggXtgXQrv3KWv3+9HnpddAYA5oAZMAydKm9EYvZkA3IXWY8B23gDXll7JG+DW0lN5A1QsXc8bYMnST7kBKG2qwI61bT/J8ACAPaBp7TWVNo20AKVBBqXNMnBEvOf6Ak6Brc3WauRNRQ5V2swABzHD/+bOA20X43/hDaADjMQMD9fsIENFadMG/F8dSOFtKG0mgS4wniIcIPoj4OcG/JD2lTZ1YB+YSBkO8OgCYFcNWMggHOAyCQBANSOAs6QAWVW3SIBn4KJIgI4U3meRAMbFNCyAd+C4SIBDKbyXpAAfwEOK8Ddg19VcBoKQDqTwXoEWcJMg/ApYlMLruTZ8A57xSTJsfYFAAAAAAElFTkSuQmCC";
			byte[] data = Base64.decode(imageString, Base64.DEFAULT);
			Bitmap icon = BitmapFactory.decodeByteArray(data, 0, data.length);
			viewHolder.icon.setImageBitmap(icon);
		} else if (type.contentEquals("follow")) {
			viewHolder.content.setText(Html.fromHtml("<b>" + ownername + "</b> " + StringsResource.getInstance().get("NotificationFollowUser")));
			String imageString = "iVBORw0KGgoAAAANSUhEUgAAACAAAAAYCAYAAACbU/80AAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAAYmwAAGJsBSXWDlAAAABV0RVh0Q3JlYXRpb24gVGltZQAzLzE4LzE0ziXM0AAAABx0RVh0U29mdHdhcmUAQWRvYmUgRmlyZXdvcmtzIENTNui8sowAAACfSURBVEiJY2QgEsxbtimcgYFhKpSbnRTlt5IYff///8crz0SsAxgYGGYyMDAIQ/FMEvRRzQH8ONh0cwBNwKgDRh0w6gBGpBJOmMpmv2VgYMhOjPTFW2IyMSBKOGoDokrMAY8CJgYGhnQGSHBRG7yFmo0XMBJr2rxlm1CqtaQoP6L0UrM2pAkYdcCoA0YdQIoDPuJg080BsBKTqBKOWAAAwucfJfLTKv8AAAAASUVORK5CYII=";
			byte[] data = Base64.decode(imageString, Base64.DEFAULT);
			Bitmap icon = BitmapFactory.decodeByteArray(data, 0, data.length);
			viewHolder.icon.setImageBitmap(icon);
		}
		
		// Also replaces the avatar's click listener, which a recycled row may still carry.
		viewHolder.setAvatar(viewHolder.avatar, origin);
		// Created date is in seconds and becomes milliseconds, e.g. 90 becomes 90000, before
		// comparison with the current time.
		viewHolder.time.setText(Utilities.getRelativeTime(notificationBasic.getCreated_date().longValue() * 1000L, System.currentTimeMillis()));
		// Unread rows get the 0xffd7e2f2 background and read rows white; the click handler's
		// notifyDataSetChanged redraws this once the status flips.
		viewHolder.notification.setBackgroundColor(notification.getNotificationBasic().isRead()? Color.WHITE : 0xffd7e2f2); 
		// A new listener per bind captures this position's notification, notificationBasic, type
		// and subject.
		viewHolder.notification.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Only unread rows send ToggleRead; read rows go straight to navigation.
				if (!notification.getNotificationBasic().isRead()) {
					ToggleRead toggleRead = new ToggleRead();
					toggleRead.id = notificationBasic.getGuid();
					// Status is read before the local flip below, so the request carries the
					// status from before the click.
					toggleRead.status = notificationBasic.getStatus();
					
					toggleRead.setObserver(new OperationObserver(true) {

						@Override
						protected void onSuccess(OperationBase operation) {
							// Nothing.
						}

						@Override
						protected void onFailure(OperationBase operation) {
							if (!notificationBasic.isRead()) {
								notificationBasic.setStatus("1");
							} else {
								notificationBasic.setStatus("0");
							}
							NotificationAdapter.this.notifyDataSetChanged();
						}
						
					});
					
					OperationHandler.getInstance().sendOperation(toggleRead);
					
					// Optimistic update: the row redraws at once rather than waiting for the
					// reply.
					if (!notificationBasic.isRead()) {
						notificationBasic.setStatus("1");
					} else {
						notificationBasic.setStatus("0");
					}
					NotificationAdapter.this.notifyDataSetChanged();
				}
				
				ContentView contentView;
				
				// Follow opens the subject's profile; a like on a comment opens the discussion of
				// the comment's target; every other type opens a discussion of the subject.
				if (type.contentEquals("follow")) {
					contentView = new UserProfile(NotificationAdapter.this.context, subject);
				} else if (type.contentEquals("like")) {
					if (subject.getActivityBasic().getIsComment()) {
						contentView = new Discussion(NotificationAdapter.this.context, subject.getTarget());
					} else {
						contentView = new Discussion(NotificationAdapter.this.context, subject);	
					}
				}else {
					contentView = new Discussion(NotificationAdapter.this.context, subject);
				}
				
				Layer.getInstance().socialBar.addContentView(contentView);
			}
			
		});
		
		
		return convertView;
		
	}
	
	
	/**
	 * Inner class, so setAvatar can use the adapter's context and scaler.
	 */
	private class ViewHolder {
		
		private AvatarImageView avatar;
		private TextView content;
		private TextView time;
		private ImageView icon;
		private com.peldelix.sdk.UI.components.Notification notification;
		
		private void setAvatar(final AvatarImageView avatar, final Entity entity) {
			
			// Only user entities get a clickable avatar; others have any listener left by a
			// previous bind removed.
			if ("user".equals(entity.getEntityType())) {
				avatar.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Layer.getInstance().socialBar.addContentView(new UserProfile(context, entity));		
					}
				});
			} else {
				avatar.setOnClickListener(null);
			}
			
			
			
			GetImage getImage = new GetImage();
			getImage.url = entity.getEntityBasic().getAvatar();
			
			// This observer object also serves as the identity of the request the avatar view is
			// currently waiting for.
			OperationObserver observer = new OperationObserver(true) {
				
				@Override
				protected void onSuccess(OperationBase operation) {
					// Ignore results for a view that has since been recycled for another entity
					if (avatar.getTag() == this) {
						avatar.setEntityType(entity.getEntityType());
						// Scaled to a square of scaler.scale(48f) pixels, without filtering.
						Bitmap scaled = Bitmap.createScaledBitmap(((GetImage) operation).bitmap, scaler.scale(48f), scaler.scale(48f), false);
						avatar.setImageBitmap(scaled);
					}
				}
				
				@Override
				protected void onFailure(OperationBase operation) {
					
				}
			};
			
			getImage.setObserver(observer);
			// Set before sending, so a reply arriving quickly still matches; a later bind replaces
			// the tag and leaves this observer's reply ignored.
			avatar.setTag(observer);
			// A recycled view drops the avatar it showed; this entity's comes with the reply.
			avatar.setImageDrawable(null);
			
			OperationHandler.getInstance().sendOperation(getImage);
		}
		
	}

}
