/*
 * Shows a chat with one entity: the title is the entity's display name, and a list stacks messages
 * from the bottom below a 16-unit spacer header. Loading stays on until
 * quickBlox.ensureChatForGuid hands back a chat. Then, inside a post to the list, the chat becomes
 * the adapter, its first retrieveOlder(null) runs, an Input for sending is added below the list
 * and loading turns off. OverscrollView is the pull area above the list: releasing it past
 * refreshDistance loads older messages through the same chat. getAdapter and onReleasedAt both
 * unwrap the HeaderViewListAdapter that ListView puts around the chat because a header view is
 * present.
 */
package com.peldelix.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.components.Input;
import com.peldelix.sdk.UI.components.OverscrollingListView;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.quickblox.QuickBlox;
import com.peldelix.sdk.resources.Entity;
import com.peldelix.sdk.strings.StringsResource;

@SuppressLint("ViewConstructor")
public class Chat extends ContentView {
	private OverscrollingListView overscrollingListView;
	
	private QuickBlox quickBlox = QuickBlox.getInstance();
	
	private Utilities.Scaler scaler;

	public Chat(Context context, final Entity entity) {
		super(context);
		setTitle(entity.getEntityBasic().getDisplayName());
		setBackgroundColor(0xFFEAEDF1);
		setLoading(true);
		scaler = new Utilities.Scaler(context);
		
		// Zero-width spacer 16 units tall, added as the list's header.
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(0, scaler.scale(16));
		View buffer = new View(context);
		buffer.setLayoutParams(layoutParams);
		
		// Zero height with weight 1 lets the list take the leftover height, so the Input added
		// later sits beneath it.
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		linearLayoutParams.weight = 1;
		overscrollingListView = new OverscrollingListView(context, new OverscrollView(context), null);
		overscrollingListView.setLayoutParams(linearLayoutParams);
		// With stackFromBottom, a short conversation hugs the bottom, and new rows scroll into
		// view while the user is at the end.
		overscrollingListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
		overscrollingListView.setStackFromBottom(true);
		overscrollingListView.setDivider(null);
		overscrollingListView.addHeaderView(buffer);
		addStaticView(overscrollingListView);
		
		quickBlox.ensureChatForGuid(entity.getEntityBasic().getGuid(), new QuickBlox.OnChatEnsuredListener() {
			@Override
			public void onChatEnsured(final com.peldelix.sdk.quickblox.Chat chat) {
				// Posting to the list runs the adapter and view changes on the UI thread.
				overscrollingListView.post(new Runnable() {
					@Override
					public void run() {
						overscrollingListView.setAdapter(chat);
						// A null listener: the first page loads with nothing to run afterwards.
						chat.retrieveOlder(null);
						
						Input input = new Input(getContext(), StringsResource.getInstance().get("ChatInputFieldPlaceholder"), new Input.OnSubmitListener() {
							@Override
							public void onSubmit(Input input, String message) {
								chat.sendMessage(message);
								// Clears the field after handing the text to the chat.
								input.clear();
							}
						});
						input.setKeepKeyBoardOpen(true);
						addStaticView(input);
						setLoading(false);
					}
				});
			}
		});
	}
	
	/**
	 * Returns null until the chat has been ensured. After that, it returns the chat unwrapped from
	 * the header wrapper.
	 */
	public com.peldelix.sdk.quickblox.Chat getAdapter() {
		if (overscrollingListView.getAdapter() == null) {
			return null;
		}
		return (com.peldelix.sdk.quickblox.Chat) ((HeaderViewListAdapter) overscrollingListView.getAdapter()).getWrappedAdapter();
	}
	
	/**
	 * Pull area whose text and spinner are each refreshDistance (64 scaled units) tall. Only one
	 * of them is visible at a time.
	 */
	private class OverscrollView extends LinearLayout implements OverscrollingListView.OnOverscrollListener {
		private ProgressBar progressBar;
		private TextView textView;
		private int refreshDistance;
		
		public OverscrollView(Context context) {
			super(context);
		
			setOrientation(LinearLayout.VERTICAL);
			setGravity(Gravity.BOTTOM);
			
			refreshDistance = scaler.scale(64);
			
			LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, refreshDistance);
			textView = new TextView(context);
			textView.setLayoutParams(linearLayoutParams);
			textView.setTextColor(0xFF000000);
			textView.setTextSize(16);
			textView.setGravity(Gravity.CENTER);
			textView.setTypeface(Typeface.DEFAULT_BOLD);
			addView(textView);
			
			linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, refreshDistance);
			progressBar = new ProgressBar(getContext());
			progressBar.setLayoutParams(linearLayoutParams);
			progressBar.setPadding(scale(8), scale(8), scale(8), scale(8));
			progressBar.setIndeterminate(true);
			progressBar.setVisibility(View.GONE);
			addView(progressBar);
		}
		
		@Override
		public void onVisiblePixelsChanged(int visiblePixels) {
			// Each change in pull distance switches back to text mode, hiding any spinner.
			textView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			// For example, with refreshDistance 64, a pull of 40 shows the pull prompt and 64 or
			// more shows the release prompt.
			textView.setText(visiblePixels < refreshDistance ? "Pull down to refresh" : "Release to refresh");
		}
		
		@Override
		public int onReleasedAt(int visiblePixels, final OverscrollingListView.OnOverscrollActionDoneListener listener) {
			// Returns the height to keep showing: refreshDistance while older messages load, 0 to
			// collapse.
			if (visiblePixels >= refreshDistance) {
				textView.setVisibility(View.GONE);
				// Spinner replaces the text while older messages load.
				progressBar.setVisibility(View.VISIBLE);
				
				((com.peldelix.sdk.quickblox.Chat) (((HeaderViewListAdapter) overscrollingListView.getAdapter()).getWrappedAdapter())).retrieveOlder(new com.peldelix.sdk.quickblox.Chat.OnOlderRetrievedListener() {
					@Override
					public void onOlderRetrieved(int retrievedCount) {
						progressBar.setVisibility(View.GONE);
						// Example: 10 retrieved moves the list to position 12, placed
						// refreshDistance plus 16 scaled units from the top.
						overscrollingListView.setSelectionFromTop(retrievedCount + 2, refreshDistance + scale(16));
						
						// Posting delays the done callback until after the selection change has
						// been queued, so the pull area collapses only after the list has been
						// repositioned.
						overscrollingListView.post(new Runnable() {
							@Override
							public void run() {
								listener.onOverscrollActionDone();
							}
						});
					}
				});
				
				return refreshDistance;
			} else {
				// A release short of the threshold loads nothing and collapses the area.
				return 0;
			}
		}
	}
}
