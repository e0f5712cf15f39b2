package velnerel.game.HeroTactics2_OZ;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class id {
        public static final int mainview=0x7f060000;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class raw {
        public static final int s00_battlestart=0x7f040000;
        public static final int s01_bg_title=0x7f040001;
        public static final int s02_bg_world=0x7f040002;
        public static final int s03_ef_clear=0x7f040003;
        public static final int s04_ef_elec=0x7f040004;
        public static final int s05_ef_expl=0x7f040005;
        public static final int s06_ef_getstone=0x7f040006;
        public static final int s07_ef_hit=0x7f040007;
        public static final int s08_ef_lose=0x7f040008;
        public static final int s09_ef_start=0x7f040009;
        public static final int s10_ef_strike=0x7f04000a;
        public static final int s11_ef_summon=0x7f04000b;
        public static final int s12_ef_warn=0x7f04000c;
        public static final int s13_ef_wind=0x7f04000d;
        public static final int s14_msintro=0x7f04000e;
        public static final int s15_wap45=0x7f04000f;
        public static final int s16_ef_attack=0x7f040010;
        public static final int s17_ef_die=0x7f040011;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int hello=0x7f050000;
    }
}
