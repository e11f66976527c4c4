/*
 * Shows the player's achievements as a scrolling list. The constructor builds a login header and a
 * spinner, calls refresh, and registers a session observer that calls refresh again whenever the
 * user entity changes. Each refresh shows the header only when the session has no user, swaps the
 * list for the spinner, and sends a GetAchievements operation. On success its observer replaces
 * the spinner with one row per achievement; on failure it leaves the list empty.
 */
package com.peldelix.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.components.LoginHeader;
import com.peldelix.sdk.observers.EntityChangedObserver;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operations.GetAchievements;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Achievement;
import com.peldelix.sdk.resources.AchievementBasic;
import com.peldelix.sdk.resources.AchievementProgress;
import com.peldelix.sdk.strings.StringsResource;

@SuppressLint("ViewConstructor")
public class Achievements extends ContentView
{
	// ------------------------------------------------ Data

	private LoginHeader login;
	private ProgressBar loading;



// ------------------------------------------------ Constructor



	public Achievements(Context context)
	{
		super(context);

		setTitle(StringsResource.getInstance().get("MenuItemAchievmenets"));

		login = new LoginHeader(getContext());
		// Hidden until refresh checks the session for a signed-in user.
		login.setVisibility(View.GONE);
		addStaticView(login);

		LinearLayout.LayoutParams loadingLayoutParams = new LinearLayout.LayoutParams(scale(48), scale(48));
		loadingLayoutParams.gravity = Gravity.CENTER;

		// Created once and reused: every refresh clears the scrolling list and re-adds this same
		// spinner.
		loading = new ProgressBar(getContext());
		loading.setLayoutParams(loadingLayoutParams);
		loading.setIndeterminate(true);

		refresh();

		Session.addEntityChangedObserver(new EntityChangedObserver(true)
		{
			@Override
			public void onEntityChanged(Session.Entity.Type type, Session.Entity oldValue, Session.Entity newValue)
			{
				// Only user changes reload the list; other entity types leave it as it is.
				if (type == Session.Entity.Type.USER)
					Achievements.this.refresh();
			}
		});

	}



// ------------------------------------------------ Refresh



	private void refresh()
	{
		login.setVisibility(session.has(Session.Entity.Type.USER) ? View.GONE : View.VISIBLE);

		// Clearing first drops rows from an earlier load, so the spinner shows alone while the
		// request runs.
		scrollingContent.removeAllViews();
		addScrollingView(loading);

		GetAchievements getAchievements = new GetAchievements();
		getAchievements.setObserver(new OperationObserver(true)
		{
			@Override protected void onSuccess(OperationBase operation)
			{
				// Removes the spinner before the achievement rows are appended.
				Achievements.this.scrollingContent.removeAllViews();

				ResourceFactory<Achievement> achievements = ((GetAchievements) operation).achievements;

				int size = achievements.size();
				for (int i = 0; i < size; i++)
				{
					Achievement achievement = achievements.get(i);
					AchievementBasic basic = achievement.getBasic();
					AchievementProgress myProgress = achievement.getMyProgress();

					com.peldelix.sdk.UI.components.Achievement achievementView = new com.peldelix.sdk.UI.components.Achievement(Achievements.this.getContext());
					// Rows alternate shading by index: i = 0, 2, 4 get 0xffeaedf1 and i = 1, 3, 5
					// get white, so the first row is shaded.
					achievementView.setBackgroundColor((i % 2 == 0) ? 0xffeaedf1 : 0xffffffff);
					achievementView.setName(basic.getName());
					achievementView.setDescription(basic.getDescription());
					achievementView.setBadge(basic.getUrlBadge());
					// A row is locked only when progress exists and is not unlocked; an
					// achievement with no progress for the player is shown unlocked.
					achievementView.setLocked(myProgress != null && myProgress.isUnlocked() == false);

					Achievements.this.addScrollingView(achievementView);
				}
			}

			@Override protected void onFailure(OperationBase operation)
			{
				// Removes the spinner, leaving an empty page.
				Achievements.this.scrollingContent.removeAllViews();
			}
		});

		operationHandler.sendOperation(getAchievements);
	}



}
