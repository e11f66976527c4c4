/*
 * Builds one achievement row: a 48-unit square on the left and a weighted column on the right
 * holding a bold name above a grey description. The square stacks a badge image with a dark lock
 * overlay above it. The constructor creates every child view and shows a shared static bitmap in
 * the badge. setBadge later fetches a remote image through the operation handler and swaps it in
 * on success, and setLocked shows or hides the overlay. The setters only touch views built in the
 * constructor, so they may be called in any order once it returns.
 */
package com.peldelix.sdk.UI.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.GetImage;

/**
 * The lint check is silenced because the view offers only a Context constructor, without the
 * (Context, AttributeSet) form that XML inflation needs.
 */
@SuppressLint("ViewConstructor")
public class Achievement extends LinearLayout
{	
	private TextView name;
	private TextView description;
	private ImageView badge;
	private ImageView locked;
	
	/**
	 * Decoded by the first row constructed and reused by every later row, so the base64 decode
	 * runs once rather than once per row; it stays in the badge until setBadge succeeds.
	 */
	private static Bitmap placeHolderBitmap;	
	/**
	 * Created lazily by the first setLocked(true) rather than in the constructor, so rows that are
	 * never locked never decode it.
	 */
	private static Bitmap lockedBitmap;
	
	public Achievement(Context context) 
	{
		super(context);
			
		Utilities.Scaler scaler = new Utilities.Scaler(context);	
        
        // LinearLayout defaults to horizontal orientation, which puts the square and the text
        // column side by side; the right padding keeps text off the row's edge.
        this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.setPadding(0, 0, scaler.scale(8.0f), 0);
        
		// A 48-unit square plus an 8-unit margin on each side takes 48 + 8 + 8 = 64 scaled units
		// of the row's width.
		LinearLayout.LayoutParams squareParams = new LinearLayout.LayoutParams(scaler.scale(48.0f), scaler.scale(48.0f));
		squareParams.setMargins(scaler.scale(8.0f), scaler.scale(8.0f), scaler.scale(8.0f), scaler.scale(8.0f));
		
		// FrameLayout draws its children in order, so the lock view added after the badge is
		// painted on top of it.
		FrameLayout square = new FrameLayout(context);
		square.setLayoutParams(squareParams);
		addView(square);
		
		if (placeHolderBitmap == null) 
		{
			final String encoded = "iVBORw0KGgoAAAANSUhEUgAAAHgAAABgCAYAAADW4bYkAAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAALEgAACxIB0t1+/AAAABR0RVh0Q3JlYXRpb24gVGltZQA4LzcvMTMnyHt8AAAAHHRFWHRTb2Z0d2FyZQBBZG9iZSBGaXJld29ya3MgQ1M26LyyjAAACfFJREFUeJztnV2sFdUVx3/rCAYRRFCJIQiNokRoTRUrFPwASmtjoaSk2ibto21iUi2p1Ta18UFrExPStLVPFaMPFG1UTC9Som2xWi9FqlGxYLRqAKmifH8I5ePefx/2HDzMmTNnzsw+HzPMLzkvc2fWXnv978zsvWfvtQ2PSBoHTAYmAhcA44GxwHnAOcAoYAQw0me5OeIAcBDYB+wCdgAfA9uA94EtwFtm9oGvAi3thZLOB2YDVwHTgc8CZ/lx65RnP/Bv4CVgPfB3M9uexlBLAku6BPgusAD4fJoCS1LzGrASWGZmbye9qKnAkirA14GfADNSu1fik3XA/UCfmQ3GnRgrsKQ5wAPAVH++lXhkI3CrmT3X6IRK1EFJwyQtBdbgT9yDnuwUjU8yXDsVWCNpqaRhUSfU3cFBS/hPwJUtFHQQeBXYBGyu+e0E9gJ7zGxAklqweaowGte6Hg2cDZwLfKbmNwW4HNf7iONlYGG4BX6SwJLGAmuBixI49g7wB2AV8Eqzd0FgvxS4ntFmtjfuhKAdNA34GvAdYFKDU98FZprZx1FGhkjqV3M2SFo4MDDQchcrge1TkbNbieHAwIBJWiinQxT9koZEBf/uBM7cL2loq8KWAsfSksA1sRwqp0cUd1fPs+DkcbjbO/JFHbDYzH6Txpkap8pHdD1NH9FxSPoh8OvQ4f8BF5nZB9VW9O3Ei/tIVnFL2kOgyyOhw8NwmmJyj9ztwJgGNvbi/ht2Z3WmvIMjyXQHA0gag3sC1z7udwPnV4BraSwuwEOexD0zq42SaAJ9HgodHgNcWwHmNrl+uSc/UjfOShIRpdPcCq4T3Yg9uEHukt7nNZxetVxeAS6OuWhjkgGMhDQbiTlV8RKXQKeNocMXV4BxMddt8VF4QH3nuwT8xiWs17gKMDzmgl0eCy8/NkTjMy5hvYZHfk2qwWe35rhHW0XCZ1zq9GomsM+WbylwND7jUqdXBTgcc4G3hpGZlY/oCDzHJazX4QpuFKsRcQ2wNAx4tpd3fMcjrNf2CvEt5bguVBr2e7aXd3zHI6zXlgoQN0NvgqS4Vnar7PNoqwh4i0eg04TQ4bcruKk2jTDcnGdfZB7TLhg+4zGd+ilYr1ZwUzDjuM6jEzs92ioCPuMRpdO6CrCB+jHMWr7q0YlS4JPxGY+wTnuADZVgDHN1zIXTJYWf7Wn50JOdouAlHoE+4VfpajMbrA50rGhi4yYfjgD/9WSnKPiKR5Q+K+DTkayniW/R3SI3dTMr2zzYKBKZ4xHockvo8D6cpk5gMzsCLIuxcyEwP6sz+P06VQR8xGM+Tp9algWaftqsljSF+u+Jtaw1s1lZPJF0DmVDq5ZzzSzTFztJ/cDM0OGpZrYJaj42BAdWxtiaKWlBFmeCypR9YcduD+IuoF7clVVxof5r0i+a2LxPUbPmW+M/Ga8vCpniEOhwX8SfTtLwJIHNbD3xLerPAbdlcQy3QK0kexxuw+lRy4pAwxNEtYxvJ/4T4j2SJmZwrJzE50gdhyD+94QOHyaY7F5LncBmthm4N8b+mcDDGbpNr6e8rmikikMQ94dxOtRyb6BdIiNDJW1qsmjqrpQOjpI02OICraIxKGlUyvjdFWFvk1pdFChpmqQjMU4elzQ7pZMbvYcsX8R1R+PiNlsu7rUckTSt0TUNH7Nm9gpwZ0x5pwFPSkqyWDzMP1JcUyRarn8Q5ydxca/lzkCrSGLfo4ODg78lvm88BnharT9u+ls8v2i0VP8gvk9Tv4ZsZaBRQ5KkURoF/BO4NOa09cCXkk4gkzQel9ntVOUCM0s0Di1pBPA3XMK5Wt4EvmhmsbNCmraEAwM3AB/FnHYV0KeE03uCyr2R5NwC8kYL4g4H+qgX9yPghmbiQgKB4UTXaQHx/eM5wKoWHtd/Tnhe0UhU7yCOq3BxreUwsCBxl6gVJM2VdKhJC3G9pPMS2LraT4M0d1ydIDbnycUxzCFJzZb7ZkPJRH5L0uQmdiqStvqMXA7YqiYDRJImy8UvTCpxWx6NMrM1uG+QcRnaLgHWSZoXY2cQeLTV8nPOo3HLcYN4rcPFr5ZPgPlB7DuDpCskfdjkP/a43MhLo5SJl3m7N/LBZQ3iUJGLU3gQQ3IxvqK9ajZA0gQlG5V6Vi6LXpSNtb6i1+OsbVD/sXLxiWKj/E14TIfc2HJfggrukHRjxPU3eQlf71M3MU7SjXJxiaJPKcervROk17tD0Y+YMI+r5m6WS6FY9MbWVtVMlJC7ax9vcO5xSXekSRXZduS6PtsSVHiPpFurlZa02EMQe5nFQT2HyNV7T4PztilBN6qrSDpb0oMJK/66pHly+amLehdvlavfPLn6NuJBpcxbGUfbHgOSvgIsxe2+0ozncDM6f9Auf7rI73CJu8MjUlXeB242s2fbUXhbn/OSRgI/A34EnN7OsnLIUeBXwC/N7EC7CunIi1zShcAS4BudKC8HPAX82Mzea3dBPpajNMXM3jOzRbgljs93oswe5XngOjNb1Alxu4bc1JNn2t266SGeUcrpTVnpal9L0heAW4FvUbx39FHgj8ADZvavbjnRE51puYGPm4Hv4/Y9zDNbgN8DSyM3x+gwPSFwFbmPErNwO4t8E7ehZR7YBTyB24Wm32MC1+IiNzf7JklHu/jubMZROR/LXNhpkXRbl0WMI+s6rZLgQ8bqbisZweqe/CAQoucdhBPb/vTjtnrrBTYDs3xu5NwuOjLQkZUgkNfgdhbpNu8C1+RBXMjJHVxFbsL8S/hPkpqUD4DpSec19wK5uIOrBIFdCBzrQvHHcLt75kZcyJnAAGb2MvHrl9vFvUHZuSJXj+gqks7A5ZiK29DLJ7uB8WYWt7KjJ8ndHQwQBHpDB4vckEdxc4ukmepsloBBSeF0RSXtQNKVajzVtJ3skNTKtvclrSBphtxc4YEuiFtlIPBhRrfjkZTcNLIkHaV3Nrg8BozKw3s5T42scG6KbnIaObk58iTw9cBf6c4gR5VjgQ/Xm9mhLvpRXCSNlPQ9SZs7+O7dHJQ5stv1P2WQNELJFr1lpU8uEUpJp5F0uqQX2ijuC5JyPRkwFw2FOCRdSvsy2E4xszfbZLskKZJebMPd+2K36+WDPLWi42hHiuJCpD0uisDtyJpXiEx8RRG4pAFFEXhKTmx2nCK0okfjlov4HoQ4AEw0s7h9HXueItzBS/AvLoHNJW2wW5IURae3902qrQtKMiDpHEnLOyBuleVyu7aVtBO5pGs/lbSzg+JW2RmU3RvJyRLS840sSWcBX8bl91gEnNFdjziM2zzsKeAvZra/y/7E0pMCy2U6/3bwmwNk3U6vXRzHpYB6DHis/EbcBEnDJf28S4/grOyU8z3RtgadomfuYEmTcFvNT+q2Lxl5B7efQk9swvl/EPpuNGjsQ7oAAAAASUVORK5CYII=";
			final byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
			
			placeHolderBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		}
		
		FrameLayout.LayoutParams imageLayoutParams = new FrameLayout.LayoutParams(scaler.scale(48.0f), scaler.scale(48.0f));
		
		badge = new ImageView(context);
		badge.setLayoutParams(imageLayoutParams);
		// Inset padding frames the placeholder inside the square; the success callback in setBadge
		// resets it to zero.
		badge.setPadding(scaler.scale(4.0f), scaler.scale(6.0f), scaler.scale(4.0f), scaler.scale(5.0f));
		badge.setImageBitmap(placeHolderBitmap);
		// This opaque background shows around the padded placeholder.
		badge.setBackgroundColor(0xfffcaa00);
		square.addView(badge);	
		
		FrameLayout.LayoutParams lockParams = new FrameLayout.LayoutParams(scaler.scale(48.0f), scaler.scale(48.0f));
		
		locked = new ImageView(context);
		locked.setLayoutParams(lockParams);
		locked.setPadding(scaler.scale(8.0f), scaler.scale(6.0f), scaler.scale(8.0f), scaler.scale(5.0f));
		// GONE takes no space and draws nothing, so every row starts unlocked.
		locked.setVisibility(View.GONE);
		// An alpha of 0xb0 is 176 of 255, about 69% opaque black, so the badge underneath is
		// darkened but still visible.
		locked.setBackgroundColor(0xb0000000);
		square.addView(locked);	

		// Zero width with weight 1 gives the column all the width left after the square and
		// padding, so long text wraps instead of widening the row.
		LinearLayout.LayoutParams verticalParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		verticalParams.weight = 1.0f;
		verticalParams.setMargins(0, scaler.scale(8.0f), 0, 0);
		
		LinearLayout vertical = new LinearLayout(context);
        vertical.setLayoutParams(verticalParams);
        vertical.setOrientation(VERTICAL);
        addView(vertical);
        
        name = new TextView(context);
        name.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        name.setTextColor(0xff323945);
        name.setTextSize(14.0f);
        name.setTypeface(Typeface.DEFAULT_BOLD);   
        // Without font padding the name's line box hugs its glyphs, so the description's 2-unit
        // margin sets the real gap between them.
        name.setIncludeFontPadding(false);  
        vertical.addView(name);
        
        description = new TextView(context);
        description.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        
        LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The 2-unit top margin separates the description from the name above it.
		descriptionParams.setMargins(0, scaler.scale(2.0f), 0, 0);
		description.setLayoutParams(descriptionParams);
        
        description.setTextColor(0xff9ea6b2);
        description.setTextSize(14.0f);
        description.setIncludeFontPadding(false);
        vertical.addView(description);
	}
	
	/**
	 * The text view wraps its content, so the row's height follows the length of the text set
	 * here.
	 */
	public void setName(String name) 
	{
		this.name.setText(name);
	}
	
	public void setDescription(String description) 
	{
		this.description.setText(description);
	}
	
	/**
	 * The string is used directly as the image URL. Each call sends its own GetImage request
	 * without cancelling earlier ones, so the bitmap from whichever success callback runs last is
	 * the one that stays.
	 */
	public void setBadge(String badge) 
	{
		GetImage getImage = new GetImage();
		getImage.url = badge;
		
		getImage.setObserver(new OperationObserver(true)
		{
			@Override
			protected void onSuccess(OperationBase base)
			{	
				// The cast holds because this observer is attached only to the GetImage built
				// above.
				GetImage getImage = (GetImage)base;
				Bitmap bitmap = getImage.bitmap;
					
				// Dropping the placeholder's padding lets the fetched bitmap fill the whole 48x48
				// square.
				Achievement.this.badge.setPadding(0, 0, 0, 0);
				Achievement.this.badge.setImageBitmap(bitmap);				
			}
			
			@Override
			protected void onFailure(OperationBase base) 
			{
				
			}
		});
		
		// The request goes through the shared OperationHandler instance, and the observer is set
		// before sending so it is already in place when the operation completes.
		OperationHandler.getInstance().sendOperation(getImage);	
	}
	
	public void setLocked(boolean locked) 
	{
		if (locked)
		{	
			// The overlay bitmap is decoded on the first lock from any row, then kept in the
			// static field for all rows.
			if (lockedBitmap == null) 
			{
				final String encoded = "iVBORw0KGgoAAAANSUhEUgAAADAAAAA4CAYAAAC7UXvqAAAAcklEQVR42u3ZsQnAMAwEQO2/tDJBIDiyJcM9fCv+GjeOzIybGwAAAAAAAAAAAOV9y3jA14wDrGYE4G9aAVVpAawMKkecHL8F0fVMjgR03Iiu8WW3AG4CnA4AAAAAAAAAAAAAAAAAAAAAAIBfSgAAgKF9AAi8qzOoRjuRAAAAAElFTkSuQmCC";
				final byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
				
				lockedBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}

			this.locked.setImageBitmap(lockedBitmap);
			// Because the lock view was added after the badge, making it visible covers the badge.
			this.locked.setVisibility(View.VISIBLE);
		}
		else 
		{
			// Unlocking only hides the overlay and leaves its bitmap set, so locking again just
			// makes it visible.
			this.locked.setVisibility(View.GONE);
		}
	}
	

}
