/*
 * Holds app-wide settings: server base addresses, REST endpoint URLs built from them, local
 * storage path names, and input filters for text length and emoji. The base address fields go
 * through host, which the htreader.server system property can redirect, and setDev switches them
 * between two server sets. The final endpoint strings are built once from mUrl when the class
 * initializes, so they keep the value mUrl had at that moment. MyFilter cuts typed or pasted text
 * to a fixed char count and shows a toast through MyApp.instance. IMOJI_FILTER drops any insertion
 * containing a char that isEmojiCharacter flags.
 */
package com.melvavio.htreader;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

public class Const {
    public  static int      mode              = 1;

    /**
     * The given address, or, when the system property htreader.server is set (e.g.
     * http://127.0.0.1:8080), the same path on that server.
     */
    public static String host(String url) {
        String server = System.getProperty("htreader.server");
        return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
    }

    /**
     * Reassigns only the three mutable base fields. Endpoint constants such as LOGIN and REGISTER
     * were already built from the earlier mUrl and do not follow this call. Both branches still
     * pass through host, so the system property override keeps working.
     */
    public static void setDev(boolean dev) {
        if (dev) {
            mUrl = host("http://local.appserver.example");
            web_h5_url = host("https://exam.appserver.example/#/");
            GET_IMAGE = host("http://local.appserver.example/");
        } else {
            mUrl = host("https://www.appserver.example");
            web_h5_url = host("https://exam.appserver.example/#/");
            GET_IMAGE = host("https://www.appserver.example/");
        }
    }

    public  static String    GET_IMAGE         = host("https://www.appserver.example/");
    /**
     * Must stay declared above the endpoint constants. Static initializers run in textual order,
     * and each endpoint reads mUrl while it is being initialized.
     */
    public static String mUrl  = host("https://www.appserver.example");
    public static String web_h5_url=host("https://appserver.example/mock-exam/#/");
    public static final String app_dev           = "";
    public static final String     TailroBitmapPath     = "storage/emulated/0";
    public static final String     mPhotographPath      = "imageloader2/Cache";
    public static final String     mUploadBitmapPath    = "imageloader2/zoonBitmap";
    public static final String     mCameraImagePath     = "/storage/sdcard0/DCIM/Camera";
    public static final String     mCameraImagePathName = "tk_photo";
    
    public static final String     TailroBitmapPathName = "tailro_photo";
    public static final String     LOGIN                = mUrl + "/api_login_check_by_password_v131";
    /**
     * These limits are read once, when the LENGTH_FILTER_* instances below are built. Changing
     * them at runtime does not resize filters that already exist.
     */
    public static int     CONTENT_MAX_LENGTH    = 500;
    public static int     TITLE_MAX_LENGTH      = 50;
    public static int     NAME_MAX_LENGTH      = 18;

    /**
     * Hard-codes the 50 of TITLE_MAX_LENGTH as text, so the two must be changed together.
     */
    public static String TITLE_LENGTH_TIP="(50字以内)";

    public static InputFilter LENGTH_FILTER_500 = new MyFilter(CONTENT_MAX_LENGTH);

    public static InputFilter LENGTH_FILTER_18 = new MyFilter(NAME_MAX_LENGTH);
    public static InputFilter LENGTH_FILTER_50 = new MyFilter(TITLE_MAX_LENGTH);

    /**
     * Counts length in UTF-16 chars, so a supplementary character such as an emoji takes two of
     * the mMax slots.
     */
    public static class MyFilter implements InputFilter {
        int mMax;
        public MyFilter(int max) {
            mMax = max;
        }
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {

            // keep is how many new chars still fit: the limit minus whatever remains of dest once
            // the replaced range dstart..dend is removed. For example, with mMax 50, a 48-char
            // field and 5 chars pasted at the cursor (dend == dstart), keep is 50 - 48 = 2.
            int keep = mMax - (dest.length() - (dend - dstart));
            // With no room left, the whole insertion is dropped and a toast reports that content
            // past mMax chars was left out.
            if (keep <= 0) {
                Toast.makeText(MyApp.instance, "已自动省略" + mMax + "个字符以后的内容", Toast.LENGTH_SHORT).show();
                return "";
            } else if (keep >= end - start) {
                // Returning null tells Android to accept the source text unchanged.
                return null;
            } else {
                // keep turns into an end index within source. In the example, start 0 gives an end
                // of 2, so chars 0 and 1 are kept.
                keep += start;
                // Cutting right after a high surrogate would leave half a pair, so the cut moves
                // back one char. If that empties the kept range, the insertion is dropped without
                // a toast.
                if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                    --keep;
                    if (keep == start) {
                        return "";
                    }
                }
                Toast.makeText(MyApp.instance, "已自动省略" + mMax + "个字符以后的内容", Toast.LENGTH_SHORT).show();
                return source.subSequence(start, keep);
            }
        }
        public int getMax() {
            return mMax;
        }
    }
    
    // 设置不可输入Emoji表情    
    public static InputFilter IMOJI_FILTER = new InputFilter() { 
         
    public CharSequence filter(CharSequence source, int start, int end, 
                    Spanned dest, int dstart, int dend) { 
    
        // Scans source from index 0 up to end and drops the whole insertion at the first flagged
        // char. Returning null keeps the text as typed.
        for (int i = 0; i < end; i++) { 
            if (isEmojiCharacter(source.charAt(i))) { 
                return ""; 
            } 
        } 
        return null; 
    } 
    
}; 
    // 判断是否是Emoji表情    
    private static boolean isEmojiCharacter(char codePoint) { 
// Because && binds tighter than ||, this is true for control chars below 0x20 other than NUL, tab,
// LF and CR, and for every char above 0xD7FF. That range includes both halves of a surrogate pair,
// so any supplementary-plane character is caught. For example, U+1F600 arrives as 0xD83D 0xDE00
// and is flagged at 0xD83D.
if ((codePoint != 0x0) && (codePoint != 0x9) && (codePoint != 0xA) 
                && (codePoint != 0xD)     && ((codePoint < 0x20) || (codePoint > 0xD7FF)) 
                || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) 
|| ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF))) { 
            return true; 
        } 
return false; 
    } 
    /**
     * Arrays meant for EditText.setFilters. They share the single filter instances above, which
     * hold no per-field state besides mMax.
     */
    public static InputFilter[] TITLE_INPUT_FILTERS = new InputFilter[]{LENGTH_FILTER_50};
    public static InputFilter[] NAME_INPUT_FILTERS = new InputFilter[]{LENGTH_FILTER_18};

    public static final String     REGISTER             = mUrl + "/api_register_v131";
    public static final String     GET_CODE             = mUrl + "/mobile_set_msg";
    public static final String     VALID_SMS_CODE       = mUrl + "/api/mobilemsg/sms_verify";
    public static final String     USER_AGREEMENT       = mUrl + "/h5/register/agreement";
      public static final String     USER_PRIVACY       = mUrl + "/h5/privacyPrivileges";
    public static final String     FIND_PASSWORD        = mUrl + "/api_reset_password_v131";
    public static final String     GER_BOOKCASE        = mUrl + "/apinovalidation/books_lists";
      public static final String     GER_BOOKCASEBYCODE        = mUrl + "/apinovalidation/get_book_by_shuhao";
    public static final String     GET_BOOKDETAIL_STU        = mUrl + "/api/book/show_v157";
      public static final String     GET_BOOKDETAIL        = mUrl + "/apinovalidation/get_book_detail_v1";
    public static final String     EXCHANGE        = mUrl + "/api/book/exchange_code_book";
    public static final String     GET_SIGN_CODE        = mUrl + "/api/get_sign_code";
    public static final String     SEND_SIGN_CODE         = mUrl + "/api/sign_in";
    public static final String     ADD_CLASS         = mUrl + "/api/joinClass";
     public static final String     SEND_TESTPAPER_RESULT         = mUrl + "/api/exam/exam_Submit_log";
    public static final String     GET_TESTPAPER_LIST         = mUrl + "/api/exam/list";
      public static final String     GET_CLASS_MEMBER         = mUrl + "/api/student_list";
    public static final String     GET_RESPONDER_ING         = mUrl + "/api/activity/first_answer_show";
     public static final String     GET_RESPONDER_FINISH         = mUrl + "/api/activity/answer_list";
    public static final String     GET_RESPONDER_DATA         = mUrl + "/api/activity/set_answer_log";
      public static final String     SEND_ANSWER         = mUrl + "/api/activity/upd_answer_log";
     public static final String     GET_RESPONDER_DETAIL         = mUrl + "/api/activity/get_answer_detail";
    public static final String     GET_TESTPAPER        = mUrl + "/api/exam/show";
    public static final String     GET_DISCUSS_LIST         = mUrl + "/api/activity/discuss_list";
    public static final String     SEND_DISCUSS         = mUrl + "/api/activity/set_discuss_log";
    public static final String     GET_DISCUSS_DETAIL_LIST         = mUrl + "/api/activity/discuss_log_list";
     public static final String     SEND_PRAISE         = mUrl + "/api/activity/set_like_num";
      public static final String     Del_Discuss         = mUrl + "/api/teacher/delete_discuss";
    public static final String     CHANGE_PERSONAL_DETAILS         = mUrl + "/api/set_user_center_v101";
    public static final String     GET_EVENT_LIST         = mUrl + "/api/activity/get_activity_list";
      public static final String     GET_HOME_WORK_LIST         = mUrl + "/api/classwork/get_classwork_list";
    public static final String     GET_HOME_WORK_DETAIL         = mUrl + "/api/classwork/get_classwork_show";
     public static final String     SEND_HOME_WORK         = mUrl + "/api/classwork/set_user_queslog";
     public static final String     GET_CLASS_NOTIFICATION        = mUrl + "/api/message/get_message_list";
     public static final String     GET_CLASS_NOTIFICATION_DETAIL        = mUrl + "/api/message/get_message_detail";
    public static final String     GET_MY_CLASSES         = mUrl + "/api/get_user_jionclass_v156";
     public static final String     GET_ABOUT        = mUrl + "/h5/gethelp";
    public static final String     SEND_IDEA         = mUrl + "/api/teacher/set_feedback_message";
      public static final String     GET_BOOK_MODE         = mUrl + "/apinovalidation/books_get_category";
    public static final String     GET_VERSION         = mUrl + "/api/mobilemsg/get/clientversion";
    public static final String     GET_CLASS_LIST         = mUrl + "/api/teacher/book/get_classlist_v1";
      public static final String     CREATE_CLASS         = mUrl + "/api/teacher/set_class";
     public static final String     SET_CLASS_SIGN         = mUrl + "/api/teacher/set_sign";
    public static final String     GET_CLASS_SIGN_LIST         = mUrl + "/api/teacher/get_sign_list";
        public static final String     GET_CLASS_SIGN_DETAIL         = mUrl + "/api/teacher/get_sign_user_list";
    public static final String     CLOSE_CURRENT_SIGN         = mUrl + "/api/teacher/stop_sign";
      public static final String     GET_CLASS_DETAIL         = mUrl + "/api/teacher/get_class_info";
     public static final String     SET_CLASS_DETAIL         = mUrl + "/api/teacher/edit_class_v161";
     public static final String     GET_ALL_CLASS         = mUrl + "/api/teacher/get_user_class_list";
    public static final String     DELETE_STUDENT         = mUrl + "/api/teacher/remove_student";
     public static final String     SET_DISCUSS         = mUrl + "/api/teacher/activity/set_discuss";
    public static final String     COLSE_DISCUSS         = mUrl + "/api/teacher/activity/close_discuss";
      public static final String     SET_RESPONDER         = mUrl + "/api/teacher/activity/set_answer";
    public static final String     RESET_RESPONDER        = mUrl + "/api/teacher/activity/reset_answer";
      public static final String     SET_NOTIFICATION         = mUrl + "/api/teacher/message/set_message";
    public static final String     TEACHER_GET_TESTPAPER_LIST        = mUrl + "/api/teacher/get_examlist";
      public static final String     GET_NOT_READER_TESTPAPER_STUDENTS_LIST        = mUrl + "/api/teacher/get_examstudents";
   /**
    * Ends with a query key, so callers append the exam id. The other URLs here that end in = work
    * the same way.
    */
   public static final String   TEACHER_GET_TESTPAPER_DETAIL        = mUrl + "/h5/exam/statistics?examId=";
    public static final String  GET_STUDENT_TESTPAPER       = mUrl + "/api/teacher/get_questions";
      public static final String SEND_STUDENT_GRADES       = mUrl + "/api/teacher/correct_exam";
    public static final String   GET_ALL_TESTPAPER        = mUrl + "/api/teacher/get_testpaper_list";
    public static final String   GET_TESTPAPER_DETAIL        = mUrl + "/h5/teacher/exam/get_testpaper_info?testPaperId=";
   public static final String   ADD_TESTPAPER        = mUrl + "/api/teacher/get_exam_import";
     public static final String   SET_TESTPAPER        = mUrl + "/api/teacher/add_exam";
   public static final String   CLOSE_TESTPAPER       = mUrl + "/api/teacher/exam/close_exam";
    public static final String   GET_STUDENT_HOME_WORK_LIST        = mUrl + "/api/teacher/get_classwork_status";
       public static final String   GET_HOME_WORK_STUDENTS_LIST        = mUrl + "/api/teacher/get_classwork_detail";
    public static final String   GET_STUDENT_HOME_WORK_DETAIL        = mUrl + "/api/teacher/get_student_classwork";
      public static final String   SEND_STUDENT_HOMEWORK_RESULT        = mUrl + "/api/teacher/marking_classwork";
     public static final String   GET_HOMEWORK_URL        = mUrl + "/api/teacher/get_classwork_import";
     public static final String   GET_HOMEWORK_DETAIL        = mUrl + "/h5/classwork/statistics?classworkId=";
     public static final String   GET_STUDENT_HOMEWORK_DETAIL        = mUrl + "/h5/classwork/get_classwork_show?pkid=";
     public static final String   GET_CURRENT_RESPONDER        = mUrl + "/api/teacher/activity/get_first_answer";
     public static final String   BIND_ID        = mUrl + "/api/set_channelId";
    public static final String   Class_Sign_Members        = mUrl + "/api/teacher/get_user_sign_list";

}
