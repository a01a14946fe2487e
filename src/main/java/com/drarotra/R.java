package com.drarotra;

/**
 * Resource ids used by this library.
 */
public final class R
{
	public static final class layout
	{
		public static final int activity_dialog_permission_rationale = 0x7f03001a;
	}
	
	public static final class id
	{
		public static final int button_no_thanks = 0x7f0c005a;
		public static final int button_try_again = 0x7f0c005b;
		public static final int text_permission_rationale_message = 0x7f0c0059;
	}
	
    public static final class dimen
    {
        public static final int activity_horizontal_margin=0x7f080011;

        public static final int activity_vertical_margin=0x7f080044;
    }
	
	
    public static final class string
    {
        public static final int activity_dialog_permission_rationale_message_access_coarse_location=0x7f060041;
        public static final int activity_dialog_permission_rationale_negative_button=0x7f060042;
        public static final int activity_dialog_permission_rationale_positive_button=0x7f060043;
        public static final int activity_dialog_permission_rationale_title=0x7f060044;

        public static final int gcstartupactivity_dialog_permission_rationale_negative_button=0x7f060034;
        public static final int gcstartupactivity_dialog_permission_rationale_positive_button=0x7f060035;
        public static final int gcstartupactivity_dialog_permission_rationale_text=0x7f060036;
        public static final int gcstartupactivity_dialog_permission_rationale_title=0x7f060037;
    }
}
