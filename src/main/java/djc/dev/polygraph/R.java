package djc.dev.polygraph;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int dim=0x7f020000;
        public static final int ic_launcher=0x7f020001;
        public static final int l=0x7f020002;
        public static final int push_icon=0x7f020003;
        public static final int t=0x7f020004;
        public static final int t0=0x7f020005;
    }
    public static final class id {
        public static final int VideoView=0x7f050000;
        public static final int adV=0x7f050006;
        public static final int adView=0x7f050008;
        public static final int button1=0x7f050007;
        public static final int dim=0x7f050003;
        public static final int imageView1=0x7f050001;
        public static final int progressBar1=0x7f050005;
        public static final int result=0x7f050004;
        public static final int textView1=0x7f050002;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class raw {
        public static final int vid=0x7f040000;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int hint=0x7f060001;
        public static final int restart=0x7f060002;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
}
