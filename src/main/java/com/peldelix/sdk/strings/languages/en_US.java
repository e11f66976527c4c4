/*
 * Fills the English string table for the SDK's screens. The constructor passes the identifier
 * "en_US" to the Language base class, then puts each piece of interface text under its lookup key
 * through the inherited getLanguage(). Entries are grouped by screen: login, sign-up, password
 * reset, alerts, social bar, network errors, leaderboards, savegames, menu, notifications,
 * settings and chat. Some keys are camel-case identifiers and others are the English phrase
 * itself, and both kinds are matched exactly as written. A few values contain format slots, line
 * breaks or markup that the code displaying them has to handle.
 */
package com.peldelix.sdk.strings.languages;

/**
 * Declares no fields of its own; all its text lives in the table returned by getLanguage(), so an
 * instance is complete as soon as its constructor returns.
 */
public class en_US extends Language {

  public en_US () {
    // Java runs this base call before any put below, so whatever getLanguage() returns has already
    // been set up by the base class when the entries are added.
    super ("en_US");

    getLanguage ().put ("LogInTitle", "Log In");
    getLanguage ().put ("LoginDirections", "Help us improve over a billion lives through the game-discovery community with a charitable twist!");
    getLanguage ().put ("OR", "OR");
    getLanguage ().put ("LoginForgotPassword", "Forgot your password?");
    // The key is the plain phrase, but the value adds a leading "> " marker, so the text shown on
    // screen differs from the key.
    getLanguage ().put ("Sign up with email", "> Sign up with email");
    getLanguage ().put ("Connect with Facebook", "Connect with Facebook");
    getLanguage ().put ("Login", "Log in");
    getLanguage ().put ("LoginTC", "By creating a Peldelix account, you acknowledge that you agree to our Terms & Conditions");
    getLanguage ().put ("LoginPasswordPlaceholder", "Password");
    getLanguage ().put ("LoginEmailPlaceholder", "Email or username");
    getLanguage ().put ("LoginEmailEmptyMessage", "Please enter your email or username to tell us who you are");
    getLanguage ().put ("LoginPasswordEmptyErrorMessage", "We can't let you in without a password!");
    // The key is the whole sentence ending in a period and the value leaves that period off; a
    // lookup must match the key exactly, period included.
    getLanguage ().put ("We don't have an account with that username/password.", "We don't have an account with that username/password");

    // These two keys differ only in the case of "up" and both give "Sign Up", so a call site using
    // either spelling shows the same capitalised text.
    getLanguage ().put ("Sign Up", "Sign Up");
    getLanguage ().put ("Sign up", "Sign Up");
    // Same text as the login entries above, kept under separate keys so the sign-up screen can be
    // reworded without changing the login screen.
    getLanguage ().put ("SignUpConnectWithFacebook", "Connect with Facebook");
    getLanguage ().put ("SignUpOR", "OR");
    getLanguage ().put ("Username", "Username");
    getLanguage ().put ("SignUpEmailPlaceholder", "Email");
    getLanguage ().put ("SignUpPasswordPlaceholder", "Password");
    getLanguage ().put ("SignUpPassword2Placeholder", "Re-enter password");
    getLanguage ().put ("SignUpUsernameEmptyErrorMessage", "What's your new Peldelix username going to be?");
    getLanguage ().put ("SignUpEmailEmptyErrorMessage", "Please enter the email you want to use to log in");
    getLanguage ().put ("SignUpEmailInvalidErrorMessage", "Hmm that doesn't look right. Please check and try again!");
    getLanguage ().put ("SignUpPasswordEmptyErrorMessage", "You need to pick a password to keep your account private");
    getLanguage ().put ("SignUpPassword2EmptyErrorMessage", "Enter your password again to verify");
    getLanguage ().put ("SignUpPasswordMismatchErrorMessage", "The passwords don't match. Try again.");
    // The 6 is fixed text; changing the length rule that leads to this message does not update it,
    // so both must be edited together.
    getLanguage ().put ("SignUpPasswordInvalidErrorMessage", "Your password must be at least 6 characters long");
    getLanguage ().put ("SignUpUsernameInUseErrorMessage", "Sorry, that username is taken!");
    getLanguage ().put ("SignUpEmailInUseErrorMessage", "We already have an account for this email address...");
    getLanguage ().put ("SignUpUsernameEmailInUseErrorMessage", "Please check your email address and username.");
    getLanguage ().put ("SignUpGenericErrorMessage", "Oops, something went wrong. Please try again!");

    getLanguage ().put ("RememberPasswordTitle", "Forgot Password?");
    getLanguage ().put ("RememberPasswordDirections", "No problem, just enter the email you used to sign up, and we'll send you a link to create a new one!");
    getLanguage ().put ("RememberPasswordEmailPlaceholder", "Email");
    getLanguage ().put ("RememberPasswordSendButton", "Send");
    getLanguage ().put ("RememberPasswordEmailEmptyErrorMessage", "We need your email address to send a password reset link");
    getLanguage ().put ("RememberPasswordEmailInvalidErrorMessage", "There's something wrong with this email address.");
    getLanguage ().put ("RememberPasswordEmailInvalidCredentialsErrorMessage", "Hmm, we don't have an account for this email address.");
    getLanguage ().put ("RememberPasswordConfirmationTitle", "Email sent");
    // The 7-day period is fixed wording and is not tied to any value in this class.
    getLanguage ().put ("RememberPasswordConfirmationDirections", "Please check your email inbox (or spam folder) for an email from us with a password reset link. This link will expire in 7 days.");

    getLanguage ().put ("ErrorAlertMessageTitle", "Oops!");
    getLanguage ().put ("AlertMessageTitle", "Peldelix");
    // Reads "Ok" like AlertViewDefaultButton below, but the two are separate keys and can be
    // changed independently.
    getLanguage ().put ("AlertMessageCancelButton", "Ok");

    getLanguage ().put ("SocialBarActivitiesTitle", "Activity");
    getLanguage ().put ("SocialBarCommentsTitle", "Comments");
    getLanguage ().put ("SocialBarAllButton", "All");
    getLanguage ().put ("SocialBarYouButton", "You");
    getLanguage ().put ("SocialBarTrendingButton", "Trending");
    getLanguage ().put ("SocialBarPostPlaceHolder", "Say something!");
    getLanguage ().put ("SocialBarPostButton", "Post");
    getLanguage ().put ("SocialBarCommentPostPlaceholder", "Leave a comment here...");
    getLanguage ().put ("SocialBarNoActivitiesTitle", "Missing in Action");
    // The embedded \n characters, here and in the connection-lost message, split the text into
    // lines, so the view showing it must allow more than one line.
    getLanguage ().put ("SocialBarNoActivitiesMessage", "There is no activity here yet.\nWhy don't you start something?");
    getLanguage ().put ("SocialBarNoCommentsTitle", "No Comments Yet");
    getLanguage ().put ("SocialBarNoCommentsMessage", "Be the first to mark this fresh space, and tell everyone what you think.");
    getLanguage ().put ("SocialBarConnectionLostTitle", "Connection Lost");
    getLanguage ().put ("SocialBarConnectionLostMessage", "Uh oh! Looks like your\ninternet connection is MIA. \n\nReconnect to get back on Peldelix!");
    getLanguage ().put ("SocialBarMoreCommentsButton", "See older comments...");
    // Plural and singular forms sit under separate keys, each with a %d slot for an integer.
    // Formatted with 3, the first gives "3 new activities"; formatted with 1, the second gives "1
    // new activity". Picking the right key is left to the caller.
    getLanguage ().put ("SocialBarNewActivityButton", "%d new activities");
    getLanguage ().put ("SocialBarOneMoreActivity", "%d new activity");
    getLanguage ().put ("SocialBarNoInternetConnectionButton", "No internet connection!");

    getLanguage ().put ("NetworkDomainNoInternetConnection", "Looks like you aren't connected to the internet right now. Check your connection and try again!");
    getLanguage ().put ("NetworkDomainNoInternetConnectionTitle", "No internet connection!");
    getLanguage ().put ("ActivityDomainGenericErrorOccurred", "An error has occurred. Please try again later.");
    getLanguage ().put ("ActivityDomainGenericErrorOccurredTitle", "Oops");
    getLanguage ().put ("AlertViewDefaultButton", "Ok");

    // The two literals are joined into a single value at compile time, and the <b> tags appear as
    // bold only if the text is rendered as HTML.
    getLanguage ().put ("LeaderboardNoFollowers", "<b>Oh, no!</b> None of the players you are following have made it on the leaderboards yet. " + "Follow new players and challenge them!");
    getLanguage ().put ("LeaderboardWorldButton", "World");
    getLanguage ().put ("LeaderboardFollowingButton", "Following");
    getLanguage ().put ("LeaderboardFriendsDirections", "Follow players and keep track of their scores and rankings");
    getLanguage ().put ("LeaderboardDirections", "Keep track of your friends' scores and rankings");
    getLanguage ().put ("LeaderboardScoreSaved", "New score saved!");
    getLanguage ().put ("LeaderboardNoScore", "No score yet");

    getLanguage ().put ("SaveGameNotificationTitle", "Cross device savegames");
    getLanguage ().put ("SaveGameNotificationMessage", "This game is trying to access your savegames");
    getLanguage ().put ("SaveGameProgressSaved", "Your game progress has been saved!");
    getLanguage ().put ("SaveGameGameplaySaved", "Gameplay saved");

    getLanguage ().put ("MenuTitle", "Social Bar");
    getLanguage ().put ("MenuItemActivity", "Activity");
    getLanguage ().put ("MenuItemChat", "Chat");
    getLanguage ().put ("MenuItemLeaderboards", "Leaderboards");
    // Callers must use this key spelled exactly as written here; the same holds for PrivacyTItle
    // below.
    getLanguage ().put ("MenuItemAchievmenets", "Achievements");
    getLanguage ().put ("MenuItemAppsForYou", "Apps for you");
    getLanguage ().put ("MenuItemSettings", "Settings");
    getLanguage ().put ("MenuItemHelp", "Help & Support");
    getLanguage ().put ("MenuFollowers", "Followers");
    getLanguage ().put ("MenuFollowing", "Following");

    getLanguage ().put ("HelpTitle", "Help");
    getLanguage ().put ("TermsTitle", "Terms and Conditions");
    getLanguage ().put ("PrivacyTItle", "Privacy Policy");

    getLanguage ().put ("NotificationTitle", "Notifications");
    // Each notification value starts in lower case with no subject, so it reads as a full sentence
    // only once something is put in front of it.
    getLanguage ().put ("NotificationCommentedOnActivity", "commented on your activity, say something back...");
    getLanguage ().put ("NotificationLikedActivity", "liked your activity, OMG!");
    getLanguage ().put ("NotificationLikedComment", "liked your comment, good work.");
    getLanguage ().put ("NotificationFollowUser", "is following you, you're so popular!");
    getLanguage ().put ("NotificationPlaceholderTitle", "No notifications?");
    // Uses a typographic apostrophe, unlike the straight ones elsewhere, so the source file's
    // encoding must preserve that character.
    getLanguage ().put ("NotificationPlaceholderMessage", "Don’t worry, we will notify you when we have something to show here.");

    getLanguage ().put ("SettingsTitle", "Settings");
    getLanguage ().put ("SettingsTC", "Terms and Conditions");
    getLanguage ().put ("SettingsPrivacy", "Privacy Policy");
    getLanguage ().put ("SettingsLogout", "Log out");

    getLanguage ().put ("ChatListTitle", "Chat");
    // Key capitalisation is not uniform: this key uses PlaceHolder while the message key uses
    // Placeholder, and lookups must match each one exactly.
    getLanguage ().put ("ChatListPlaceHolderTitle", "No chats?");
    getLanguage ().put ("ChatListPlaceholderMessage", "Go on, say something awesome to your friends!");
    getLanguage ().put ("ChatInputFieldPlaceholder", "Say something!");
    getLanguage ().put ("ChatViewMessageFailure", "Your message could not be delivered. Please try again later.");
    getLanguage ().put ("ChatLoginFailure", "Chat is currently unavailable");
  }
}
