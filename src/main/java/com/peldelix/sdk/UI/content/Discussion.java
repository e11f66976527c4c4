/*
 * Shows one activity's comment thread, with a CommentList filling the screen and a text Input
 * pinned to the bottom. Submitting text posts a Discuss operation when the device is offline or a
 * user is signed in. Otherwise it opens a login screen and retries the post once a user is
 * present. On success, the activity's comment count goes up by one and the list reloads. While the
 * view is attached, regaining the network reloads the comments.
 */
package com.peldelix.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.FloatingScreen;
import com.peldelix.sdk.UI.Layer;
import com.peldelix.sdk.UI.Screen;
import com.peldelix.sdk.UI.components.CommentList;
import com.peldelix.sdk.UI.components.Input;
import com.peldelix.sdk.error.ErrorManager;
import com.peldelix.sdk.observers.QueueableOperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.Discuss;
import com.peldelix.sdk.resources.Entity;
import com.peldelix.sdk.strings.StringsResource;

@SuppressLint("ViewConstructor")
public class Discussion extends ContentView
{
    private CommentList comments;
    private Input input;
    /**
     * Acts only on a change to connected, and only once the list exists.
     */
    private Layer.OnNetworkChangeListener onNetworkChangeListener = new Layer.OnNetworkChangeListener() {
        @Override
        public void onNetworkChange(boolean isConnected) {
            if (isConnected) {
                if (comments != null) {
                    comments.loadMore(false);
                }
            }
        }
    };

    public Discussion(Context aContext, final Entity activity) {
        super(aContext);
        setTitle(StringsResource.getInstance().get("SocialBarCommentsTitle"));

        comments = new CommentList(aContext, this, activity);
        comments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // A tap on the header row focuses the input and forces the soft keyboard open;
                // taps on other rows do nothing.
                if (position == 0) {
                    input.requestFocus();
                    InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }
        });

        input = new Input(getContext(), StringsResource.getInstance().get("SocialBarCommentPostPlaceholder"), new Input.OnSubmitListener() {
            @Override
            public void onSubmit(final Input input, final String text) {

                // An offline post goes ahead even when signed out, and the observer's queue
                // callback covers that case. Only an online, signed-out user is sent to log in.
                if (!OperationHandler.connectivity || session.has(Session.Entity.Type.USER)) {
                    setLoading(true);

                    Discuss discuss = new Discuss();
                    discuss.target = activity.getActivityBasic().getGuid();
                    discuss.comment = text;

                    discuss.setObserver(new QueueableOperationObserver(true) {
                        @Override
                        protected void onSuccess(OperationBase operationBase) {
                            setLoading(false);
                            input.clear();
                            // The cached comment count is raised by one to match the posted
                            // comment before the list reloads.
                            activity.getCommentsSummary().setNumberOfComments(activity.getCommentsSummary().getNumberOfComments() + 1);
                            comments.loadMore(true);
                        }

                        @Override
                        protected void onQueue(OperationBase operationBase) {
                            // A queued post ends the spinner but keeps the typed text, since it
                            // has not been sent yet.
                            setLoading(false);
                        }

                        @Override
                        protected void onFailure(OperationBase operationBase) {
                            setLoading(false);

                            // Connectivity is checked again at failure time to choose between the
                            // offline message and the generic one.
                            if (!OperationHandler.connectivity) {
                                ErrorManager.error(getContext(), ErrorManager.Error.NoInternetConnection);
                            } else {
                                ErrorManager.error(getContext(), ErrorManager.Error.GenericErrorOccurred);
                            }
                        }
                    });
                    operationHandler.sendOperation(discuss);

                } else {
                    // Signing in happens in a floating screen layered over this one.
                    final FloatingScreen floatingScreen = new FloatingScreen(getContext());
                    floatingScreen.addContentView(new Authenticate(getContext(), StringsResource.getInstance().get("LogInTitle")));
                    floatingScreen.setOnCloseListener(new Screen.OnCloseListener() {
                        @Override
                        public void onClose() {
                            if (session.has(Session.Entity.Type.USER)) {
                                // Re-runs this same submit with the original text, which now takes
                                // the posting branch; closing without signing in sends nothing and
                                // leaves the text in the input.
                                onSubmit(input, text);
                            }
                        }
                    });
                    Layer.getInstance().addFloatingScreen(floatingScreen);
                }
            }
        });

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout content = new FrameLayout(getContext());
        content.setScrollContainer(false);
        content.setLayoutParams(params);

        LinearLayout commentsLayout = new LinearLayout(getContext());
        commentsLayout.setOrientation(LinearLayout.VERTICAL);
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The 48-unit bottom margin keeps the last comments clear of the input pinned below them.
        params.setMargins(0, 0, 0, scale(48));
        commentsLayout.setLayoutParams(params);

        LinearLayout.LayoutParams commentsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
        commentsParams.gravity = Gravity.BOTTOM;

        commentsLayout.addView(comments);
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        input.setLayoutParams(params);

        content.addView(commentsLayout);
        // The input is added after the comments, so in the FrameLayout it draws over them at the
        // bottom edge.
        content.addView(input);

        addStaticView(content);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is registered only while attached, so a closed thread no longer reloads
        // when the network returns.
        Layer.addOnNetworkChangeListener(onNetworkChangeListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Layer.removeOnNetworkChangeListener(onNetworkChangeListener);
    }
}
