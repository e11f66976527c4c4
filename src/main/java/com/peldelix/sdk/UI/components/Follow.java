/*
 * Shows a tappable image button that reflects and toggles whether the signed-in user follows a
 * given entity. The constructor sizes the view, paints a default image and makes the view its own
 * click listener. setEntity binds the button to the entity's relationship status by registering a
 * change observer that swaps between two embedded bitmaps according to isFollowing, then fires
 * that observer once straight away. When the bound entity is the signed-in user, the button is
 * hidden and no observer is registered. Taps are passed to the entity's toggleFollow, and the
 * image changes only through the observer, so setEntity must run before the first tap.
 */
package com.peldelix.sdk.UI.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.observers.ResourceChangedObserver;
import com.peldelix.sdk.resources.Entity;
import com.peldelix.sdk.resources.RelationshipStatus;

/**
 * The lint suppression is needed because the class offers only the one-argument Context
 * constructor, so it can be created from code but not inflated from XML, which calls the
 * Context-plus-AttributeSet constructor.
 */
@SuppressLint("ViewConstructor")
public class Follow extends ImageView implements View.OnClickListener {

    /**
     * Set by setEntity and null until then; onClick reads it, so a tap before the first binding
     * has no entity to act on.
     */
    private Entity entity;
    /**
     * Status of the entity most recently bound through the visible branch. It is kept so the next
     * setEntity can detach the observer from this same object, and the anonymous observer reads
     * isFollowing from this field.
     */
    private RelationshipStatus relationshipStatus;
    /**
     * Null until setEntity first takes the visible branch; after that it holds the last observer
     * created, which the next setEntity removes from relationshipStatus before doing anything
     * else.
     */
    private ResourceChangedObserver relationshipStatusChangedObserver;
    /**
     * Used only in the constructor, to turn the 48 by 30 design size into layout pixels for this
     * device.
     */
    private Utilities.Scaler scaler;

    public Follow(Context context) {
        super(context);
        scaler = new Utilities.Scaler(context);
        // Both dimensions pass through scaler.scale, so the button keeps the same 48 to 30
        // proportions on every screen; the params type matches a RelativeLayout parent.
        RelativeLayout.LayoutParams followSize = new RelativeLayout.LayoutParams(scaler.scale(48.0F), scaler.scale(30.0F));
        setLayoutParams(followSize);
        // This is the same encoded image the not-following branch uses,
        // so the button shows that state until an entity is set.
        byte[] decodedString = Base64
                .decode("iVBORw0KGgoAAAANSUhEUgAAAJAAAABQCAYAAAD2rvwMAAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAAYmwAAGJsBSXWDlAAAABx0RVh0U29mdHdhcmUAQWRvYmUgRmlyZXdvcmtzIENTNui8sowAAAAWdEVYdENyZWF0aW9uIFRpbWUAMDIvMTkvMTTXXGUrAAAGoUlEQVR4nO3cf0zUdRzH8ed977iz49DjFAMPBMwoDdCSqMhWqdlYW5RzxpprtVqWq7nmRs5Va6scW1t/tKZzo9lcE2e25uaSplMyozTNPEi3qFSUxjr5MTj0Dg6uP+iHPyA4v3y/n+9X3o//+N73vu837LUv3/t+3t9zJBIJAIrXbXcDrwDPAnMAF0L8Jw6cAj4BPgpVV/YBOBKJBMXrtmcAe4AF6voTNnIMKA9VV4YdRa/XasDXwELFTQl7OQQ8qAErkPCI5C0EVmjAC6o7Ebb1ggaUqu5C2FapBqSp7kLYVpqmugNhbxIgoYsESOgiARK6SICELhIgoYsESOgiARK6SICELhIgoYsESOgiARK62GpsdapvEpuffwiAVR/X0x6Jqm1I2OcM5HDAe0/dS0GWn4IsP+89dS8Oh+quhG0CtKQwh7JbM//9uezWTJYU5ijsSIBNAuTUHLy6tPia7a8uLcapyWlIJVtcA5XPyyUv49q5t7yMNMrn5bL7+Bnzmxpnk1KcrK8ooXz+TAD2/NTChl1HifYPKO7s/9niDPTMA7dd12t2sr6ihCdK8vG4nHhcTp4oyWd9RYnqtkZl+QCV3jKd22ekj/j67TPSKb1luokdGeOfM89o26zG8gFaXjp7XPaxOo/LOaZtVmPpAE3xullcmD3qfosLs5nidZvQkbiapQP02Pw8Upyjt5ji1Hhsfp7xDYlrWDpAy+6eZci+YvxYNkBzgukUZPnHvH9Blp85wZEvtoUxLBug8nm5prxH6KPkRqLbpRFM9zEjPRV/qhu/10N6qge/14PX4yLVk8KC/Iykj7vs7lnkTkujN9bPxVicrosxOntjdF2M0dXbxx+dvbR2RuiLDxrwW01MpgRo5lQfi+7IpihnKnODAYKBVEPqTL7JzcNzg6Pu19rRy8nWDhrPtbP/5/O0tEcM6WciMDxAbz5ZwvLS2ZZaOQ8GUgkGUnmkKIfXyuez88ivvPPFUdVt2ZLh10CP35VvqfBczeEY6lFcH8MD9PkPvxldQjc79GhVhgfow7oQp8PdRpe5bqfD3XxYF1Ldhm05il6vTRhdJDvg49PVSwj4JhldKikdkSgrN+7jfMf4XERfPpKhah0rFh8wdRTElPtA5zsirN5ykEis34xyYxKJ9bN6y8FxCw9cOZKhitmjIKbdSDzZ2sGqmnq6L/WZVXJE3Zf6WFVTz8nWjnE9rpXGL8zqxdQ70Y3n2nlu834u9Kh7muJCT5TnNu+n8Vy7sh5uJKYvZTS3dbFy414lF9anw92s3LiX5rYuQ46/56cWQ457PczqxXnzwuVvm1LpMj3RfvacOMudeRlk+b2m1Dx+9gIv1hww9Oz3XXMbGZO95E+fjEtTs8wYiw+w+8ezbNh1lPig4Z+PzPkUNhKPy8m7K+7h0WJj/19/FWrhjR2HicWtO6Aeqq4cdnvxuu0md5IcpavxsfgAVbUNbNrXZFiNTfuaqKptsHR47Ez5OEciAfWnWg07fv2pVhLKzrE3PuUBArhvduboO1nw2MIiATLysZwb4ZEfK1MeIE1zUJw7zbDjF+dOQ5PHnw2jPEAFmX58nhTDju/zpFCQOfbZapEc5QG6M8+4s4+ZNSYqCwQo+dlnK9aYqJQHaG4wcEPUmKiUBsjrdpET8CX1nt3HzyT9dS45AR9ety2+ycZ2lP5VZ908Zczz0l29MTbsOkZdaGiR8OCpP1hfsQB/qmfU9zocQ7WaZAV+3Ck9AwXTx/Z4T92JFio++PLf8ADUhf7edmJsq85jraXKcEstdlh+URqgzCn/vxIf7r7Emq3fUFXbQGdv7JrXO3tjVNU2sGbrN4S7L+mqpdpw4xdWGg8ZidJ/YV7P8OUHBhNsa/iFTfuaiERHH4M9cLKVH37/k5eXFPJ0WcGw35s4Ui2r2LBr6Lm0q7/izuqU/lX7B658xDiRgK8aW9i4t5Ez4Z6kjhWJ9vP+7uN8dvhXVj9SxKNFM6+4vrq6ltVE+wd4a+dh3tp5WHUrSVEaoO+b23hpcSE90T72/3yebd/+wm9/6ptUPBPuoWpbA5unN/H0/QUsuiObtEluvm9uG6euxeWUDpQJ+1N+I1HYmwRI6CIBErpIgIQuEiChiwRI6CIBErpIgIQuEiChiwRI6CIBErpIgIQuGpDc3IQQ/+nRgCOquxC2dUQDalR3IWyrRgN2AIdUdyJs5xCwQwtVVw4Cy4BjihsS9nEMWBaqrhzUAELVlWGgDFgLNAJxhc0Ja4ozlI21QNnfmeEvA6TRcufNpLMAAAAASUVORK5CYII=",
                        Base64.DEFAULT);
        // decodeByteArray reads the whole array, from offset 0 for its full length, into a Bitmap;
        // the decoded bytes are not kept after this.
        Bitmap image = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        setImageBitmap(image);
        // CENTER_INSIDE shrinks the bitmap only when it is larger than the view, never enlarges
        // it, keeps its aspect ratio and centres it within the scaled 48 by 30 bounds.
        setScaleType(ScaleType.CENTER_INSIDE);
        // The view is its own listener, so every tap on it reaches onClick below.
        setOnClickListener(this);
    }

    /**
     * Each call first detaches the previous observer, then either hides the button for the
     * signed-in user's own entity or registers a fresh observer and paints the current state at
     * once.
     */
    public void setEntity(Entity entity) {
        // Detach from the previous status before rebinding, hidden or not. Otherwise changes to
        // the old entity's status would keep repainting this button. The field is null only until
        // the first entity is bound.
        if (relationshipStatusChangedObserver != null) {
            relationshipStatus.removeResourceChangedObserver(relationshipStatusChangedObserver);
        }
        this.entity = entity;
        // The GUIDs are compared only when a user is signed in. entity and its basic GUID must not
        // be null, or this throws before the new status is bound.
        if (Session.getInstance().has(Session.Entity.Type.USER) && entity
                .getEntityBasic()
                .getGuid()
                .equals(Session.getInstance().get(Session.Entity.Type.USER).getGuid())) {
            // INVISIBLE, unlike GONE, keeps the button's space in the layout, so neighbouring
            // views do not shift between the user's own entity and others. No observer is
            // registered in this branch, so the image is not updated while hidden.
            setVisibility(View.INVISIBLE);
        } else {
            setVisibility(View.VISIBLE);
            // The status is stored in the field before the observer exists because the observer
            // reads the field, not a local variable, when it runs.
            relationshipStatus = entity.getRelationshipStatus();
            // The observer is assigned to the field inside the call so this exact instance can be
            // removed on the next binding; each visible binding creates a new one.
            relationshipStatus.addResourceChangedObserver(relationshipStatusChangedObserver = new ResourceChangedObserver(true) {
                @Override
                protected void onResourceChanged() {
                    // Only isFollowing picks the image: true selects the first embedded bitmap
                    // below, false the second.
                    if (relationshipStatus.isFollowing()) {
                        byte[] decodedString = Base64
                                .decode("iVBORw0KGgoAAAANSUhEUgAAAJAAAABQCAYAAAD2rvwMAAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAAYmwAAGJsBSXWDlAAAABx0RVh0U29mdHdhcmUAQWRvYmUgRmlyZXdvcmtzIENTNui8sowAAAAWdEVYdENyZWF0aW9uIFRpbWUAMDIvMTkvMTTXXGUrAAAJiklEQVR4nO2dW2wc1RmAv5ndnfXa3sv4giE3QgnxhpQUG5wACc0D4lIhBVUBVCKgFyrgKWqF1BbRCoQQEhJFFTwkFAlEIYm4KOLSgNqXNFBoCJAIaLrrNGlzcW5K7LF3vfZ6dnamDxsbQ2zveGdmZ9c939vunPn//+HT2TPnMitZlgVAOp1uAjYCG4BOIIRA8DUFoBfYCjybTCZzAJJlWaTT6SXADmCpjwUK6ocDwK3JZPKglEqlmoC9nJNHlmVUVSUWi6EoCpIk+VqpwF8sy0LXdTKZDJqmYZrm+KUDQHeQ0s/WUgBFUViwYAGKovhUrqDWkCSJcDhMe3s78Xicvr4+dF2HkjMbZUpjHmRZFvIIZmS8g5FlefyrDTKlATOqqgp5BGVRFAVVVcc/dsqce9qKxWK+FSWoLya5Eproi0TvI7DLZFcmBBJPWwK7THZFnqGdQFAWIZDAEUIggSOEQAJHCIEEjhACCRwhBBI4QggkcIQQSOAIIZDAEXUlkDl2hrMf3sDZD2/AHDvjdzkC6kogi6EvNmJkUhiZFENfbAQsv4v6v6duBMqf3MHYmV0Tn8fO7CJ/coePFQmgXgSyDIZ7nzrv6+Hep8AyfChIME5dCDR64m2M3KHzvjdyhxg98bYPFQnGqQuBRv6zuaJrAu+peYH0/o8oZPZPe72Q2Y/e/1EVKxJMpuYFGjn6qitt5jLm2GkG9z7I6fcXc+q9RWh77sLIpqqSu6YFMguDjJ16r2y7sVPvYRYGq1BR7VHMn6T/4x+SP/kOlqmDZTB2Zhf9H9+Gke31PH9NC5Q/vh3LLJRtZ5kF8se3V6Gi2sLU+9H2bKA4cvi8a5YxTDb9pOc11LRAI8e2eNJ2LmAZWbRP752xl9HPfuB5HTUrUGHoK4yM/d9xI5OiMPSVhxXVDpY5hvbZzygM7pu5nVW+93ZKzQqUr2B+p5J76g6ryODeB2w9eYYSXZ6XE/Q8wxRYpk5x5CjF0WOYuoZV0DDH+jELGpYxjGkMUxjYPeu4o8e2YOQOIQebkYLNyCEVOdyKFFKRFZVAZCGBxkVIcr0eorQY+uKXjJ3+a/mmkky08zeeV1QVgYq5w+RPv09hcB+FoS8pjhz1JI9ZGGLs9F/Ktgs0LiIUX0Eo0UVDxw8INC32pB63yez/HaPH37TVNn7F0yitqz2uqAoCZb769bl5mtpZOS+OHKU4cpT8yT+TTT1B46K7iV1x/lpbLTF84GlGDr9oq2102aNEFv7I44pKeD4GGj3+BrUkz/lY52qsXXL/fYHhfz9jq23zkl/Q9J0HPK7oazwXKLJwg9cpHONWjZapY+QOYRYyrsQDGO17jey/HrXVtvHin9Lc+SvXctvB85+waOfD6Gc/wBg+6HWqigg2LyHa+bDjOCNHXiKbfgrLyIAkE1lwB7HlTyIFIhXHzJ96n6EvH7LVNjJ/PbHvPlFxrkrxvAeSgk2oPa8gK21ep5o1stKG2vMKUrDJUZz8ibfI/PORkjwAlsnosdfQPr0XqzhaUUz97N8Z3PsgWGbZtuGOG4l/7w9A9d+wUpV5oEDjxagrX0UKRquRzhZSMIq68lUCjRc7jjV88Lkpv9f7P2Jg9+1fi2WTwuBetM9+DDYmApXW1SS6/whSYFY53KJqE4mh+ApaVm1DDsWrlXJa5FCcllXbCMVXuBJvppXvwuA+Bj65y7ZERjaFtuduWz1XKNGFevWLSHLYdq1uU9WZ6FCim5ZrtyOHL6hm2m8ghy+g5drthBLdrsWUAo0zXh+XyNS1GdsVc4cZ2LPB1s6CYDSJ2vMn33v1qi9lBKPLaF39LsHmJdVOTbB5SSl3dJmrccMdN5VtUxjcx8Du9Zh6/5TXi/lTJXnyp8vGKg0JtiArrbOu1W18WQsLRBbSct07KGpP1XIqag8t171DILLQ9djR5CPISkvZdkY2zcDuO86TyNS1abdlfBs53EHLym0EGi6qtFxX8W0xVQ4lUK95nYaL1nmeq+GidajXvI4cSngSPxCZT8s1b8xCotsp5k8CYBk5tE/vxsimy95bGrttramlF19X4yU5TKJ7E82X2ZvrqITmyx4i0b3J84FmMLpsFhL1MvCP9RRHjqB99pOy2zIApEAEdeUW139+nVID2zkkW2OISinFrs78SDC6DHXVa7YGtsWRw5z52/ftHQiQQqg9L7s68HeLGhDI251z1diVN5lQbDktq7bZezqys+FLkkl0P4/SusZ5cR5QGwJ5eCzHjyM/oUS3fYnKEF/xDA0X3uJCVd7gv0BWEV373LPwuvY5WEXP4k/HhEQO1sJilz9OZMGdLlblPr4LVMimsYysZ/EtI0vBxhOOF4QS3ag9LyMFGmZ9b/NlD9F4yc89qMpd/BdoYM+cyDEdSuua0ozxLCRqXHwfzUu9ezJ1E98F0rVP5kSOmZiNRJEFdxJb/ngVqnIH3wUqDH05J3KUQ2ldQ6LreZCm/y/jhgtvIb7i9/ixLaNSfBXIMnIUc0dmdU9k/noi89fP6p5i7giWkZvVPV4Q7rgR9aoXppRIaV1DvOt537ZlVIqvAhnDB7C7X1pWWkh0bSZ+5XPEr3yORNdmW7O+Jaxzufwn3HETLde+SUi9CiQZKRijcfF9qCtfQZLr75/WfTkXNk5x9Jitdg3zbiO2/IlvrD43zFuH0raazP7f2jpQWBw9VpWDdnZQ1B5ar3vX7zJcwdceqDh6YsbrckMH6tUvkejaNOXWBVlpJdG1CfXql5AbOhzlElSG72OgKZGCNF1yP+1rdxHuuLlsnHDHzbSv3UXTJfeDNHWnWgtjoLmIz6vx3z5iLNEwbx1ta3cSvfwxpKD9PwKWgjGilz9G29qdNMxbx7efZOr3OHNt46tAStv1SLKCHG6ncdE9tK3dSaJrM8GmSyuOGWy6lETXZtrW7qRx0T3I4XYkWUFpu97FygXjSKlUygJIJpN+1yKoI9Lp0vKQ7xOJgvpGCCRwhBBI4AghkMARQiCBI4RAAkcIgQSOEAIJHCEEEjhCCCRwxIRAllXLL8IU1BKTXZkQSNd1X4oR1B+TXZGBAkAm496bRQVzm0muFGSgF0DTNNELCcqi6zqaNvGmtV4Z2ApgmiZ9fX1CIsG06LpOX18fpjnx5titUiqVagL2AksBZFlGVVVisRiKoiBJ9XNGSeA+lmWh6zqZTAZN0ybLcwDolizLIp1OLwF2cE4igaAMB4Bbk8nkQWn8kSydTjcBG4ENQCdQf4eUBF5SoDRe3go8m0wmcwD/A5zRIBJs+nM0AAAAAElFTkSuQmCC",
                                Base64.DEFAULT);
                        Bitmap image = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        // Every change decodes the bitmap anew from the embedded string; nothing
                        // is cached between calls, so frequent status changes repeat the decoding
                        // work.
                        setImageBitmap(image);
                    } else {
                        byte[] decodedString = Base64
                                .decode("iVBORw0KGgoAAAANSUhEUgAAAJAAAABQCAYAAAD2rvwMAAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAAYmwAAGJsBSXWDlAAAABx0RVh0U29mdHdhcmUAQWRvYmUgRmlyZXdvcmtzIENTNui8sowAAAAWdEVYdENyZWF0aW9uIFRpbWUAMDIvMTkvMTTXXGUrAAAGoUlEQVR4nO3cf0zUdRzH8ed977iz49DjFAMPBMwoDdCSqMhWqdlYW5RzxpprtVqWq7nmRs5Va6scW1t/tKZzo9lcE2e25uaSplMyozTNPEi3qFSUxjr5MTj0Dg6uP+iHPyA4v3y/n+9X3o//+N73vu837LUv3/t+3t9zJBIJAIrXbXcDrwDPAnMAF0L8Jw6cAj4BPgpVV/YBOBKJBMXrtmcAe4AF6voTNnIMKA9VV4YdRa/XasDXwELFTQl7OQQ8qAErkPCI5C0EVmjAC6o7Ebb1ggaUqu5C2FapBqSp7kLYVpqmugNhbxIgoYsESOgiARK6SICELhIgoYsESOgiARK6SICELhIgoYsESOgiARK62GpsdapvEpuffwiAVR/X0x6Jqm1I2OcM5HDAe0/dS0GWn4IsP+89dS8Oh+quhG0CtKQwh7JbM//9uezWTJYU5ijsSIBNAuTUHLy6tPia7a8uLcapyWlIJVtcA5XPyyUv49q5t7yMNMrn5bL7+Bnzmxpnk1KcrK8ooXz+TAD2/NTChl1HifYPKO7s/9niDPTMA7dd12t2sr6ihCdK8vG4nHhcTp4oyWd9RYnqtkZl+QCV3jKd22ekj/j67TPSKb1luokdGeOfM89o26zG8gFaXjp7XPaxOo/LOaZtVmPpAE3xullcmD3qfosLs5nidZvQkbiapQP02Pw8Upyjt5ji1Hhsfp7xDYlrWDpAy+6eZci+YvxYNkBzgukUZPnHvH9Blp85wZEvtoUxLBug8nm5prxH6KPkRqLbpRFM9zEjPRV/qhu/10N6qge/14PX4yLVk8KC/Iykj7vs7lnkTkujN9bPxVicrosxOntjdF2M0dXbxx+dvbR2RuiLDxrwW01MpgRo5lQfi+7IpihnKnODAYKBVEPqTL7JzcNzg6Pu19rRy8nWDhrPtbP/5/O0tEcM6WciMDxAbz5ZwvLS2ZZaOQ8GUgkGUnmkKIfXyuez88ivvPPFUdVt2ZLh10CP35VvqfBczeEY6lFcH8MD9PkPvxldQjc79GhVhgfow7oQp8PdRpe5bqfD3XxYF1Ldhm05il6vTRhdJDvg49PVSwj4JhldKikdkSgrN+7jfMf4XERfPpKhah0rFh8wdRTElPtA5zsirN5ykEis34xyYxKJ9bN6y8FxCw9cOZKhitmjIKbdSDzZ2sGqmnq6L/WZVXJE3Zf6WFVTz8nWjnE9rpXGL8zqxdQ70Y3n2nlu834u9Kh7muJCT5TnNu+n8Vy7sh5uJKYvZTS3dbFy414lF9anw92s3LiX5rYuQ46/56cWQ457PczqxXnzwuVvm1LpMj3RfvacOMudeRlk+b2m1Dx+9gIv1hww9Oz3XXMbGZO95E+fjEtTs8wYiw+w+8ezbNh1lPig4Z+PzPkUNhKPy8m7K+7h0WJj/19/FWrhjR2HicWtO6Aeqq4cdnvxuu0md5IcpavxsfgAVbUNbNrXZFiNTfuaqKptsHR47Ez5OEciAfWnWg07fv2pVhLKzrE3PuUBArhvduboO1nw2MIiATLysZwb4ZEfK1MeIE1zUJw7zbDjF+dOQ5PHnw2jPEAFmX58nhTDju/zpFCQOfbZapEc5QG6M8+4s4+ZNSYqCwQo+dlnK9aYqJQHaG4wcEPUmKiUBsjrdpET8CX1nt3HzyT9dS45AR9ety2+ycZ2lP5VZ908Zczz0l29MTbsOkZdaGiR8OCpP1hfsQB/qmfU9zocQ7WaZAV+3Ck9AwXTx/Z4T92JFio++PLf8ADUhf7edmJsq85jraXKcEstdlh+URqgzCn/vxIf7r7Emq3fUFXbQGdv7JrXO3tjVNU2sGbrN4S7L+mqpdpw4xdWGg8ZidJ/YV7P8OUHBhNsa/iFTfuaiERHH4M9cLKVH37/k5eXFPJ0WcGw35s4Ui2r2LBr6Lm0q7/izuqU/lX7B658xDiRgK8aW9i4t5Ez4Z6kjhWJ9vP+7uN8dvhXVj9SxKNFM6+4vrq6ltVE+wd4a+dh3tp5WHUrSVEaoO+b23hpcSE90T72/3yebd/+wm9/6ptUPBPuoWpbA5unN/H0/QUsuiObtEluvm9uG6euxeWUDpQJ+1N+I1HYmwRI6CIBErpIgIQuEiChiwRI6CIBErpIgIQuEiChiwRI6CIBErpIgIQuGpDc3IQQ/+nRgCOquxC2dUQDalR3IWyrRgN2AIdUdyJs5xCwQwtVVw4Cy4BjihsS9nEMWBaqrhzUAELVlWGgDFgLNAJxhc0Ja4ozlI21QNnfmeEvA6TRcufNpLMAAAAASUVORK5CYII=",
                                Base64.DEFAULT);
                        Bitmap image = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        // The not-following image is set the same way, replacing whatever the
                        // button showed before, including the image of a previously bound entity.
                        setImageBitmap(image);
                    }
                }
            });
            // Invoked once by hand so the image matches the status at binding time instead of
            // waiting for the first change; without it, a followed entity would keep showing the
            // constructor's image, or a rebound button would keep the previous entity's image.
            relationshipStatusChangedObserver.callOnResourceChanged();
        }
    }

    @Override
    public void onClick(View view) {
        // No repaint happens here; the image changes only when the status observer fires. The
        // entity must already be set, since this field is null before the first setEntity.
        entity.toggleFollow(getContext());
    }
}
