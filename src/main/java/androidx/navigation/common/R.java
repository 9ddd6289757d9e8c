package androidx.navigation.common;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int action = 2130771970;
        public static final int argType = 2130772028;
        public static final int destination = 2130772307;
        public static final int enterAnim = 2130772358;
        public static final int exitAnim = 2130772366;
        public static final int launchSingleTop = 2130772538;
        public static final int mimeType = 2130772691;
        public static final int nullable = 2130772743;
        public static final int popEnterAnim = 2130772785;
        public static final int popExitAnim = 2130772786;
        public static final int popUpTo = 2130772787;
        public static final int popUpToInclusive = 2130772788;
        public static final int popUpToSaveState = 2130772789;
        public static final int restoreState = 2130772822;
        public static final int route = 2130772828;
        public static final int startDestination = 2130772908;
        public static final int uri = 2130773109;

        private attr() {
        }
    }

    public static final class styleable {
        public static final int NavAction_android_id = 0;
        public static final int NavAction_destination = 1;
        public static final int NavAction_enterAnim = 2;
        public static final int NavAction_exitAnim = 3;
        public static final int NavAction_launchSingleTop = 4;
        public static final int NavAction_popEnterAnim = 5;
        public static final int NavAction_popExitAnim = 6;
        public static final int NavAction_popUpTo = 7;
        public static final int NavAction_popUpToInclusive = 8;
        public static final int NavAction_popUpToSaveState = 9;
        public static final int NavAction_restoreState = 10;
        public static final int NavArgument_android_defaultValue = 1;
        public static final int NavArgument_android_name = 0;
        public static final int NavArgument_argType = 2;
        public static final int NavArgument_nullable = 3;
        public static final int NavDeepLink_action = 1;
        public static final int NavDeepLink_android_autoVerify = 0;
        public static final int NavDeepLink_mimeType = 2;
        public static final int NavDeepLink_uri = 3;
        public static final int NavGraphNavigator_startDestination = 0;
        public static final int Navigator_android_id = 1;
        public static final int Navigator_android_label = 0;
        public static final int Navigator_route = 2;
        public static final int[] NavAction = {16842960, 2130772307, 2130772358, 2130772366, 2130772538, 2130772785, 2130772786, 2130772787, 2130772788, 2130772789, 2130772822};
        public static final int[] NavArgument = {16842755, 16843245, 2130772028, 2130772743};
        public static final int[] NavDeepLink = {16844014, 2130771970, 2130772691, 2130773109};
        public static final int[] NavGraphNavigator = {2130772908};
        public static final int[] Navigator = {16842753, 16842960, 2130772828};

        private styleable() {
        }
    }
}
