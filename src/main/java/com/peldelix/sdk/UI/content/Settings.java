/*
 * Settings screen that shows localized menu rows in a ListView: terms, privacy, and a logout row
 * while a user is signed in, with a login header in its place otherwise. The titles list holds
 * string keys that both SettingsAdapter, for display text, and the item click listener, for
 * matching, read. A session entity observer adds or removes the header and logout row when the
 * signed-in state changes, detaching the adapter while it edits.
 */
package com.peldelix.sdk.UI.content;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.FloatingScreen;
import com.peldelix.sdk.UI.Layer;
import com.peldelix.sdk.UI.components.LoginHeader;
import com.peldelix.sdk.UI.components.MenuRow;
import com.peldelix.sdk.observers.EntityChangedObserver;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.DeleteSession;
import com.peldelix.sdk.strings.StringsResource;

import java.util.ArrayList;

public class Settings extends ContentView {
	
	ListView settingsList;
	LinearLayout loginHeader;
	Button logout;
	FloatingScreen screen;
	
	/**
	 * Keys, not display text; their order is row order and the adapter reads this list live.
	 */
	ArrayList<String> titles = new ArrayList<String>();
	
	public Settings(Context context) {
		super(context);
		
		setTitle(StringsResource.getInstance().get("SettingsTitle"));
		titles.add("SettingsTC");
		titles.add("SettingsPrivacy");
		
		// One-unit-high filled rectangle in 0xffdddddd, used as the row divider.
		ShapeDrawable divider = new ShapeDrawable(new RectShape());
		divider.getPaint().setColor(0xffdddddd);
		divider.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
		divider.setIntrinsicHeight(scale(1));
		
		settingsList = new ListView(getContext());
		settingsList.setDivider(divider);
		
		loginHeader = new LoginHeader(getContext());
		
		addView(settingsList);
		
		
		if (!session.has(Session.Entity.Type.USER)) {
			// Added before setAdapter below; on older Android versions ListView rejects header
			// views once an adapter is set.
			settingsList.addHeaderView(loginHeader);
		} else if (session.has(Session.Entity.Type.USER)) {
			titles.add("SettingsLogout");
		}
		
		
		settingsList.setAdapter(new SettingsAdapter(getContext()));
		settingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
				
				// With a header present the adapter is a header wrapper, so index 0 yields the
				// header's null data and matches no key, while index 1 yields titles[0].
				String item = (String) adapterView.getAdapter().getItem(index);
				
				if ("SettingsTC".equalsIgnoreCase(item)) {
					// The field keeps only the most recently opened floating screen.
					screen = new FloatingScreen(getContext());
					screen.addContentView(new FloatingWebView(getContext(),
							StringsResource.getInstance().get("TermsTitle"),
							"http://www.sdkvendor.example/terms-conditions"));
					Layer.getInstance().addFloatingScreen(screen);
					
				} else if ("SettingsPrivacy".equalsIgnoreCase(item)) {
					screen = new FloatingScreen(getContext());
					screen.addContentView(new FloatingWebView(getContext(), 
							StringsResource.getInstance().get("PrivacyTItle"),
							"http://www.sdkvendor.example/terms-conditions#privacy"));
					Layer.getInstance().addFloatingScreen(screen);

				} else if ("SettingsLogout".equalsIgnoreCase(item)) {
					// Logging out sends DeleteSession, then calls previous and animateMenuIn
					// without waiting for a reply.
					DeleteSession deleteSession = new DeleteSession();
					OperationHandler.getInstance().sendOperation(deleteSession);
					previous();
					animateMenuIn();
				}
				
			}
			
		});
		Session.addEntityChangedObserver(new EntityChangedObserver(true) {
			
			@Override
			public void onEntityChanged(Session.Entity.Type type, Session.Entity oldEntity, Session.Entity newEntity) {
				// Detached first so header views can be changed, and reattached in finally so the
				// list gets an adapter back even if the edit throws.
				settingsList.setAdapter(null);
				
				try {
					// Signing out also changes the user, to none, so the session decides.
					if (type == Session.Entity.Type.USER && Settings.this.session.has(Session.Entity.Type.USER)) {
						settingsList.removeHeaderView(loginHeader);
						// Guards against a second logout row when the user changes while one is
						// already signed in.
						if (!titles.contains("SettingsLogout")) {
							titles.add("SettingsLogout");	
						}
							
						
					} else if (!Settings.this.session.has(Session.Entity.Type.USER)) {
						titles.remove("SettingsLogout");
						// Stops the login header being added twice on repeated signed-out changes;
						// remove above does nothing if no logout row exists.
						if (settingsList.getHeaderViewsCount() == 0) {
							settingsList.addHeaderView(loginHeader);
						}
					}
				} finally {
					settingsList.setAdapter(new SettingsAdapter(Settings.this.getContext()));
				}
			}
		});
		
		
	}
	
	
	/**
	 * Inner class so it reads the outer titles list directly rather than a copy.
	 */
	private class SettingsAdapter extends BaseAdapter {
		
		Context context;
		
		public SettingsAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return titles.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the key, which onItemClick compares against.
			return titles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder viewHolder;
			if (convertView == null) {
				// Built with a transparent background and grey title text; holder setup runs only
				// for new row views.
				convertView = new MenuRow(context);
				// INVISIBLE hides the icon but keeps its space, so titles stay aligned.
				convertView.setBackgroundColor(0x00000000);
				
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) convertView.findViewById(MenuRow.TITLE_ID);
				viewHolder.title.setTextColor(0xff9ea6b2);
				viewHolder.icon = (ImageView) convertView.findViewById(MenuRow.ICON_ID);
				viewHolder.icon.setVisibility(View.INVISIBLE);
				convertView.setTag(viewHolder);
				
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			String key = titles.get(position);
			// The key is shown through StringsResource, so rows follow the current localization.
			viewHolder.title.setText(StringsResource.getInstance().get(key));
			
			return convertView;
		}
		
		private class ViewHolder {
			public TextView title;
			public ImageView icon;
		}

	}

}
