package com.iflytek.vaf.remote;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int btn_begin_nor=0x7f020000;
        public static final int btn_begin_sel=0x7f020001;
        public static final int btn_end_nor=0x7f020002;
        public static final int btn_end_sel=0x7f020003;
        public static final int ic_launcher=0x7f020004;
        public static final int mac_nor=0x7f020005;
        public static final int mac_sel=0x7f020006;
        public static final int main_bg_02=0x7f020007;
        public static final int record=0x7f020008;
        public static final int record_nor=0x7f020009;
        public static final int sonic=0x7f02000a;
        public static final int voice_bg=0x7f02000b;
        public static final int voice_line=0x7f02000c;
        public static final int voice_record=0x7f02000d;
        public static final int yudian_btn_sty=0x7f02000e;
        public static final int yudian_end_sty=0x7f02000f;
    }
    public static final class id {
        public static final int btn_cancel=0x7f060004;
        public static final int btn_set=0x7f060005;
        public static final int btn_start1=0x7f060001;
        public static final int btn_start2=0x7f060002;
        public static final int btn_start3=0x7f060003;
        public static final int lst_result=0x7f060006;
        public static final int mic_nor=0x7f060009;
        public static final int start_button=0x7f060007;
        public static final int txt_state=0x7f060000;
        public static final int yudian_listView1=0x7f06000b;
        public static final int yudian_progressBar1=0x7f06000a;
        public static final int yudian_start_tips=0x7f060008;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int speech_yudian_main=0x7f030001;
    }
    public static final class string {
        public static final int VAF_REC_ERROR_NET=0x7f040004;
        public static final int VAF_REC_ERROR_SERVER=0x7f040005;
        public static final int VAF_REC_NOT_CONNECT_TV=0x7f040008;
        public static final int VAF_REC_NO_SPEAK=0x7f040006;
        public static final int VAF_REC_NO_UNDERSTAND=0x7f040007;
        public static final int app_name=0x7f040001;
        public static final int end_record=0x7f04000a;
        public static final int hello=0x7f040000;
        public static final int press_record=0x7f040003;
        public static final int sel_list=0x7f04000b;
        public static final int start_record=0x7f040009;
        public static final int yudian_tips=0x7f040002;
    }
}
