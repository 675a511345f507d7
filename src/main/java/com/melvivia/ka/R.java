package com.melvivia.ka;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int ka_ink = 0x7f040008;
        public static int ka_lime = 0x7f040009;
        public static int ka_paper = 0x7f04000a;
    }

    public static final class drawable {
        private drawable() {}

        public static int logo_api_ka = 0x7f060007;
        public static int logo_auto_ka = 0x7f060008;
        public static int logo_crea_ka = 0x7f060009;
        public static int logo_fabri_ka = 0x7f06000a;
        public static int logo_food_ka = 0x7f06000b;
        public static int logo_groupe_ka = 0x7f06000c;
        public static int logo_immo_ka = 0x7f06000d;
        public static int logo_job_ka = 0x7f06000e;
        public static int logo_lou_ka = 0x7f06000f;
        public static int logo_resto_ka = 0x7f060010;
        public static int logo_sorti_ka = 0x7f060011;
        public static int logo_trouve_ka = 0x7f060012;
        public static int logo_vrai_prix = 0x7f060013;
        public static int splash = 0x7f060034;
    }

    public static final class font {
        private font() {}

        public static int jetbrains_mono_bold = 0x7f070000;
        public static int jetbrains_mono_regular = 0x7f070001;
        public static int space_grotesk_bold = 0x7f070002;
        public static int space_grotesk_medium = 0x7f070003;
        public static int space_grotesk_regular = 0x7f070004;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0b0000;
        public static int ic_launcher_round = 0x7f0b0001;
    }

    public static final class string {
        private string() {}

        public static int action_apply = 0x7f0c0000;
        public static int action_cancel = 0x7f0c0001;
        public static int action_clear = 0x7f0c0002;
        public static int action_create = 0x7f0c0003;
        public static int action_see_all = 0x7f0c0004;
        public static int action_share = 0x7f0c0005;
        public static int action_source = 0x7f0c0006;
        public static int agent_open = 0x7f0c0007;
        public static int app_name = 0x7f0c0009;
        public static int favorites_add = 0x7f0c001a;
        public static int favorites_remove = 0x7f0c001b;
        public static int filters = 0x7f0c001c;
        public static int no_results = 0x7f0c0060;
        public static int offline = 0x7f0c0062;
        public static int service_down = 0x7f0c0066;
        public static int tab_favorites = 0x7f0c006d;
        public static int tab_home = 0x7f0c006e;
        public static int tab_profile = 0x7f0c006f;
        public static int tab_search = 0x7f0c0070;
        public static int tab_universes = 0x7f0c0071;
    }

    public static final class style {
        private style() {}

        public static int Theme_KA = 0x7f0d000a;
        public static int Theme_KA_Splash = 0x7f0d000b;
    }
}
