package plugin.library;

/** Android resource identifiers. */
public final class R {
	private R() {}

	public static final class xml {
		private xml() {}

		public static final int network_security_config = 0x7f0d0000;

	} // xml

	public static final class raw {
		private raw() {}

		public static final int corona_asset_widget_theme_android = 0x7f090000;
		public static final int corona_asset_widget_theme_android_2x = 0x7f090001;
		public static final int corona_asset_widget_theme_android_holo_dark = 0x7f090002;
		public static final int corona_asset_widget_theme_android_holo_dark_2x = 0x7f090003;
		public static final int corona_asset_widget_theme_android_holo_dark_4x = 0x7f090004;
		public static final int corona_asset_widget_theme_android_holo_light = 0x7f090005;
		public static final int corona_asset_widget_theme_android_holo_light_2x = 0x7f090006;
		public static final int corona_asset_widget_theme_android_holo_light_4x = 0x7f090007;
		public static final int corona_asset_widget_theme_ios = 0x7f090008;
		public static final int corona_asset_widget_theme_ios7 = 0x7f090009;
		public static final int corona_asset_widget_theme_ios7_2x = 0x7f09000a;
		public static final int corona_asset_widget_theme_ios7_4x = 0x7f09000b;
		public static final int corona_asset_widget_theme_ios_2x = 0x7f09000c;
		public static final int corona_asset_widget_theme_onoff_mask = 0x7f09000d;
		public static final int corona_asset_widget_theme_onoff_mask_android_holo = 0x7f09000e;
		public static final int corona_asset_widget_theme_pickerwheel_mask = 0x7f09000f;
		public static final int corona_map_view2 = 0x7f090010;

	} // raw

	public static final class mipmap {
		private mipmap() {}

		public static final int ic_launcher = 0x7f080000;

	} // mipmap

	public static final class drawable {
		private drawable() {}

		public static final int banner = 0x7f040000;
		public static final int corona_statusbar_icon_default = 0x7f040014;
		public static final int ic_maps_indicator_current_position = 0x7f040017;
		public static final int ic_maps_indicator_current_position_anim1 = 0x7f040018;
		public static final int ic_maps_indicator_current_position_anim2 = 0x7f040019;
		public static final int ic_maps_indicator_current_position_anim3 = 0x7f04001a;
		public static final int ic_menu_camera = 0x7f04001b;
		public static final int ic_menu_refresh = 0x7f04001c;

	} // drawable

} // R
