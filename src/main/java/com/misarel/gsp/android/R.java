package com.misarel.gsp.android;

public final class R {

    private R() {
    }

    public static final class drawable {

        private drawable() {
        }

        public static final int icon = 0x7f010002;
        public static final int ic_launcher = 0x7f010001;
    }

    public static final class string {

        private string() {
        }

        public static final int gsp_dc_file = 0x7f020001;
        public static final int gsp_dc_subplatform = 0x7f020004;
        public static final int gsp_dc_uniqueKey = 0x7f020005;
        public static final int gsp_dc_platform = 0x7f020002;
        public static final int gsp_dc_serverNode = 0x7f020003;
    }
}
