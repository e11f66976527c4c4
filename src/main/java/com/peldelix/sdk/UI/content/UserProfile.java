/*
 * Builds a scrollable profile view for one entity: the avatar, the display name, and a row with
 * the following and followers counts. The avatar first shows a bitmap decoded from an embedded
 * string, and setAvatar then fetches the real image through an asynchronous GetImage operation
 * that swaps the bitmap in on success. If the signed-in user is the profiled entity, the view is
 * titled "My profile" with no buttons. Otherwise it gets a chat button that opens Chat directly,
 * or first shows an Authenticate floating screen and re-checks the Session once that screen
 * closes.
 */
package com.peldelix.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.FloatingScreen;
import com.peldelix.sdk.UI.Layer;
import com.peldelix.sdk.UI.Screen;
import com.peldelix.sdk.UI.components.AvatarImageView;
import com.peldelix.sdk.UI.components.RoundedButton;
import com.peldelix.sdk.UI.components.RoundedDrawable;
import com.peldelix.sdk.UI.components.RoundedTextView;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.GetImage;
import com.peldelix.sdk.resources.Entity;
import com.peldelix.sdk.resources.EntityBasic;
import com.peldelix.sdk.resources.RelationshipsSummary;
import com.peldelix.sdk.strings.StringsResource;
import com.peldelix.sdk.util.Log;

/**
 * The only constructor takes an Entity as well as a Context, so this view cannot be inflated from
 * XML; the lint warning about that is suppressed.
 */
@SuppressLint("ViewConstructor")
public class UserProfile extends ContentView {

  private LinearLayout frame;
  /**
   * One field is reused for each child's layout params, so each child must get its params set
   * before lp is reassigned for the next.
   */
  private LinearLayout.LayoutParams lp;
  private Utilities.Scaler scaler;
  private AvatarImageView avatar;
  private TextView followers, following, username;
  private LinearLayout counterFrame;
  SpannableStringBuilder followersSpan, followingSpan;
  /**
   * A single bold StyleSpan instance is applied to both the following and followers counters.
   */
  StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
  
	public UserProfile(Context context, Entity entity) {
		super(context);
		
		scaler = new Utilities.Scaler(getContext());
		
		EntityBasic entityBasic = entity.getEntityBasic();
		RelationshipsSummary rs = entity.getRelationshipsSummary();
		
		final Session session = Session.getInstance();
		
		// container
		frame = new LinearLayout(getContext());
		// MATCH_PARENT in both directions with 16-unit scaled margins on every side.
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		lp.setMargins(scaler.scale(16), scaler.scale(16), scaler.scale(16), scaler.scale(16));
		frame.setLayoutParams(lp);
		frame.setOrientation(LinearLayout.VERTICAL);
		frame.setGravity(Gravity.CENTER_HORIZONTAL);
		
		// profile image
		avatar = new AvatarImageView(getContext());
		lp = new LinearLayout.LayoutParams(scaler.scale(92), scaler.scale(92));
		lp.setMargins(0, 0, 0, scaler.scale(8));
		String base64 = "iVBORw0KGgoAAAANSUhEUgAAASwAAAEsAgMAAAAEE2bmAAAADFBMVEX////P09nf4ubx8vRDD3HBAAADW0lEQVR42u2bMU4cQRBFGxABwa4jjuAjbIAt4TnCBNvTI7NBxzbBHqEvMUdwYIQEByDoS3ADE5A5tixhGWSXmC6J1f+jccvUy9iRvqarf1dXFRpnGIZhGIZhGIZhGMY/4fSL/3gzkZT/zfUUUvvDo1aXHc+df+KMl1r6P/CrfPtXq6ej5YVEap144ZzUuvVCoJc42SKPnmlFSutYhOid9M/hwyUkOlxCpE0v9Ky7pnHYgR+T6dALiQn9ZME/LLRaehuFntnGyTZyKLQ63hJCpi3Bm2JP0WpArYWitaXtJbQVaK0UrQ1te6GnLw5hTR8hIVSgNSha3X+m5TVMy7TGVODVWrVqzV9qjq7g7lDvtAq01Hu7gtpE1aqgllNrzApqX60mr6JXWJVWraK3KovypopetDBFV0nvfkhnCWGPD73Ah164feHiwAPWVjNLc4PqLv54byqaiTrZyeBYFuUVxL9YcDxLGW3znMgAmeed9/7STcWDM4wnvo3+fk+MycM4m0UiqY7Tf0eUOXmk5SOebZqxesCzYCzedAsXJm2h1cPFV1++akYLzLWybDTPd6VWgC/GXNZQCa2hm1IrolfZttQKaAndllo+g21Cr2hFsIIOilaP1l2KVocW0En5uQG7qq1S9ERw/NIqWmuwTO0VrQ7sN4K29AQ2oVn5PYL9WdIcDFb1UWlDOrCf3WjVfsYGOUFb+xbs/7Niuwi2xo3SOPRg19gqexLAbrbXHqBzL+1BAudxSXmwBScJG2V/W3DCEZQHPTpCS+WDgP4/ISpHC50uBeU4ZGTwIrt2V5wGYBrnz0rbRXgMfTl+Ld/CY3t/9XCPjMKO/S6sIXvpBMxeOpi9dDI0addJkFV1GsiqOhGyqk4LDcd1NpDtdXra9sJ6Zi05QvwhGnbU6vjjKPDHUcizau3vrJXooy00s2otdtbazqp1tLNWNC1J0TvQmtYr0arVq2Se4HMhf3fMdtfyNQBff/E15sx1tBvo0AsrOlzCgne9MNBLFFbAEpmdTMDMCizuheWLWtfAHPPF1+IjlpBPo3TOga/SCrAv1Q5Uw4Jf0C35PRROvc6NAzjlpYTlUMbq2oEc3I+kPmeH8+GrFz79dBxvflw8LvXi6rszDMMwDMMwDMMwDGN2fgHiwRhTNYj2sAAAAABJRU5ErkJggg==";
		// The decoded image is shown at once, so the avatar is never empty while the network fetch
		// runs, and it stays if that fetch fails.
		byte[] decoded = Base64.decode(base64, Base64.DEFAULT);
		
		// Scaled to a 92-unit square without filtering, matching the layout params made for the
		// avatar above.
		avatar.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(decoded, 0, decoded.length), scaler.scale(92), scaler.scale(92), false));
		avatar.setLayoutParams(lp);
		// This must come after avatar is assigned, because the success callback writes straight
		// into that field.
		setAvatar(entityBasic.getAvatar());
		
		username = new TextView(getContext());
		username.setTextSize(14);
		username.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		username.setTextColor(0xFF323945);
		username.setGravity(Gravity.CENTER);
		username.setText(entityBasic.getDisplayName());
		
		frame.addView(avatar);
		frame.addView(username);
		
		// counters
		counterFrame =  new LinearLayout(getContext());
		counterFrame.setOrientation(LinearLayout.HORIZONTAL);
		// With a weight sum of 1 and each counter weighted 0.5, the two counters split whatever
		// width is left after the 1-unit divider into equal halves.
		counterFrame.setWeightSum(1);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, scaler.scale(16), 0, scaler.scale(16));
		counterFrame.setLayoutParams(lp);
		
		following = new RoundedTextView(getContext(), RoundedDrawable.ROUND_TYPE.ROUNDED_LEFT);
		following.setLayoutParams(new LinearLayout.LayoutParams(0, scaler.scale(48), 0.5f));
		
		followingSpan = new SpannableStringBuilder(rs.getNumberOfFollowed() + "\n" + StringsResource.getInstance().get("MenuFollowing"));
		// Only the count's digits are bold: with 12 followed, the text is "12\nFollowing" and the
		// span covers characters 0 to 2.
		followingSpan.setSpan(boldSpan, 0, String.valueOf(rs.getNumberOfFollowed()).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		
		following.setGravity(Gravity.CENTER);
		following.setTextColor(0xFF9EA6B2);
		following.setTextSize(14);
		following.setText(followingSpan);
		
		followers = new RoundedTextView(getContext(), RoundedDrawable.ROUND_TYPE.ROUNDED_RIGHT);
		followers.setLayoutParams(new LinearLayout.LayoutParams(0, scaler.scale(48), 0.5f));
		
		followersSpan = new SpannableStringBuilder(rs.getNumberOfFollowers() + "\n" + StringsResource.getInstance().get("MenuFollowers"));
		followersSpan.setSpan(boldSpan, 0, String.valueOf(rs.getNumberOfFollowers()).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		
		followers.setGravity(Gravity.CENTER);
		followers.setTextSize(14);
		followers.setTextColor(0xFF9EA6B2);
		
		following.setText(followingSpan);
		followers.setText(followersSpan);
		
		View divider = new View(getContext());
		// A fixed-width vertical line that fills the row's 48-unit height between the two
		// counters.
		divider.setLayoutParams(new ViewGroup.LayoutParams(scaler.scale(1), ViewGroup.LayoutParams.MATCH_PARENT));
		divider.setBackgroundColor(0xFFCFD3D9);
		
		counterFrame.addView(following);
		counterFrame.addView(divider);
		counterFrame.addView(followers);
		
		frame.addView(counterFrame);

		/* ==== buttons ==== */
    
    // if the user is signed in and the profile is the logged in user, shopw my profile
    if (session.has(Session.Entity.Type.USER) &&  (session.get(Session.Entity.Type.USER)).getGuid().equals(entityBasic.getGuid())) {
      setTitle("My profile");   
    }
    
    // otherwise show the profile with a chat button
    else {
      setTitle("Profile");
      
  		// chat button
  		final RoundedButton chatButton = new RoundedButton(getContext(), RoundedButton.BUTTON_STYLE.BUTTON_CALL_TO_ACTION);
  		chatButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
  		chatButton.setText("Accept chat");
  		chatButton.setTextColor(0xFFFFFFFF);
  		chatButton.setTextSize(16);
  		chatButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
  		chatButton.setText("Send chat message");
  		chatButton.setGravity(Gravity.CENTER);
  		chatButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          
          // a logged in user can open the chat right away,
          // otherwise require the user to log in first by showing an authenticate screen
          if(session.has(Session.Entity.Type.USER)) {
            // The entity is handed to Chat, and next() pushes that view onto this content view's
            // navigation.
            next(new Chat(getContext(), entity));
          }
          
          else {
            // The sign-in prompt is a floating screen on the shared Layer rather than a navigation
            // step, so this profile stays underneath it.
            final FloatingScreen floatingScreen = new FloatingScreen(getContext());
            floatingScreen.addContentView(new Authenticate(getContext(), StringsResource.getInstance().get("LogInTitle")));
            floatingScreen.setOnCloseListener(new Screen.OnCloseListener() {
              @Override
              public void onClose() {
      
                // The Session is read again on close, because signing in may have happened
                // meanwhile. If the user is now this profile, the button is hidden and the title
                // changed. If another user signed in, the chat opens straight away. If no one
                // signed in, nothing happens.
                if (session.has(Session.Entity.Type.USER) &&  (session.get(Session.Entity.Type.USER)).getGuid().equals(entityBasic.getGuid())) {
                  setTitle("My profile"); 
                  chatButton.setVisibility(View.GONE);  
                }
                
                else if (session.has(Session.Entity.Type.USER)) {
                  next(new Chat(getContext(), entity));
                }
              }
            });
            
            Layer.getInstance().addFloatingScreen(floatingScreen);
          }
        }
      });
  		
      frame.addView(chatButton);
    }
		
		addScrollingView(frame);
	}
	
	/**
	 * Sends a GetImage request for the given URL through the shared OperationHandler and returns
	 * at once; the observer applies the result later.
	 */
	private void setAvatar(String avatarUrl) {
    GetImage getImage = new GetImage();
    getImage.url = avatarUrl;
    
    getImage.setObserver(new OperationObserver(true) {
      @Override
      protected void onSuccess(OperationBase operation) {
        // The entity type is set only on success, so a failed fetch leaves the avatar in its
        // initial state.
        avatar.setEntityType("user");
        GetImage getImage = (GetImage) operation;
        // Scaled to the same 92-unit square as the initial bitmap, so the view's size does not
        // change when the image is swapped.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(getImage.bitmap, scale(92), scale(92), false);
        avatar.setImageBitmap(scaledBitmap);
      }

      @Override
      protected void onFailure(OperationBase operation) {
        // Only logged; the bitmap decoded in the constructor stays visible.
        Log.e("Peldelix", "failed to retrieve avatar");
      }        
    });
    
    OperationHandler.getInstance().sendOperation(getImage);
  }
}
