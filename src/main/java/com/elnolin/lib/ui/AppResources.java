package com.elnolin.lib.ui;

/**
 * Named handles to the library's R values that the widgets use.
 */
public final class AppResources {

	private AppResources() {
	}

	/** Theme attributes (R.attr). */
	public static final class MiscRes {
		public static final int FIRERoundButtonStyle = R.attr.FIRERoundButtonStyle;
		public static final int fire_dialog_min_width = R.attr.fire_dialog_min_width;
		public static final int fire_dialog_max_width = R.attr.fire_dialog_max_width;
		public static final int fire_keyboard_backspace_icon_black = R.attr.fire_keyboard_backspace_icon_black;
		public static final int fire_keyboard_backspace_icon_white = R.attr.fire_keyboard_backspace_icon_white;
		public static final int fire_keyboard_item_type_button_white = R.attr.fire_keyboard_item_type_button_white;
		public static final int fire_keyboard_item_type_flat_black = R.attr.fire_keyboard_item_type_flat_black;
		public static final int fire_keyboard_item_type_flat_white = R.attr.fire_keyboard_item_type_flat_white;
		public static final int fire_round_btn_background_type_blue = R.attr.fire_round_btn_background_type_blue;
		public static final int fire_round_btn_background_type_red = R.attr.fire_round_btn_background_type_red;
		public static final int fire_round_btn_background_type_transparent = R.attr.fire_round_btn_background_type_transparent;
		public static final int fire_round_btn_background_type_white = R.attr.fire_round_btn_background_type_white;
	}

	/** Colours (R.color). */
	public static final class ColorRes {
		public static final int fire_color_black_5alpha = R.color.fire_color_black_5alpha;
		public static final int fire_config_color_black = R.color.fire_config_color_black;
		public static final int fire_txt_color_black = R.color.fire_txt_color_black;
		public static final int fire_txt_color_white = R.color.fire_txt_color_white;
	}

	/** Styleables and their attribute indexes (R.styleable). */
	public static final class StyleableRes {
		public static final int[] FIREKeyboardView = R.styleable.FIREKeyboardView;
		public static final int FIREKeyboardView_fire_keyboard_input_check = R.styleable.FIREKeyboardView_fire_keyboard_input_check;
		public static final int FIREKeyboardView_fire_keyboard_input_digits = R.styleable.FIREKeyboardView_fire_keyboard_input_digits;
		public static final int FIREKeyboardView_fire_keyboard_item_type = R.styleable.FIREKeyboardView_fire_keyboard_item_type;
		public static final int FIREKeyboardView_fire_keyboard_maxVal = R.styleable.FIREKeyboardView_fire_keyboard_maxVal;
		public static final int[] FIRERoundButton = R.styleable.FIRERoundButton;
		public static final int FIRERoundButton_fire_backgroundType = R.styleable.FIRERoundButton_fire_backgroundType;
	}

	/** Layouts (R.layout). */
	public static final class LayoutRes {
		public static final int fire_keyboard_all_view = R.layout.fire_keyboard_all_view;
		public static final int fire_keyboard_decimal_pad_view = R.layout.fire_keyboard_decimal_pad_view;
		public static final int fire_keyboard_number_abcd_view = R.layout.fire_keyboard_number_abcd_view;
	}

	/** View ids (R.id). */
	public static final class IdRes {
		public static final int btn_0 = R.id.btn_0;
		public static final int btn_1 = R.id.btn_1;
		public static final int btn_2 = R.id.btn_2;
		public static final int btn_3 = R.id.btn_3;
		public static final int btn_4 = R.id.btn_4;
		public static final int btn_5 = R.id.btn_5;
		public static final int btn_6 = R.id.btn_6;
		public static final int btn_7 = R.id.btn_7;
		public static final int btn_8 = R.id.btn_8;
		public static final int btn_9 = R.id.btn_9;
		public static final int btn_a = R.id.btn_a;
		public static final int btn_b = R.id.btn_b;
		public static final int btn_c = R.id.btn_c;
		public static final int btn_d = R.id.btn_d;
		public static final int btn_e = R.id.btn_e;
		public static final int btn_f = R.id.btn_f;
		public static final int btn_g = R.id.btn_g;
		public static final int btn_h = R.id.btn_h;
		public static final int btn_i = R.id.btn_i;
		public static final int btn_j = R.id.btn_j;
		public static final int btn_k = R.id.btn_k;
		public static final int btn_l = R.id.btn_l;
		public static final int btn_m = R.id.btn_m;
		public static final int btn_n = R.id.btn_n;
		public static final int btn_o = R.id.btn_o;
		public static final int btn_p = R.id.btn_p;
		public static final int btn_q = R.id.btn_q;
		public static final int btn_r = R.id.btn_r;
		public static final int btn_s = R.id.btn_s;
		public static final int btn_t = R.id.btn_t;
		public static final int btn_u = R.id.btn_u;
		public static final int btn_v = R.id.btn_v;
		public static final int btn_w = R.id.btn_w;
		public static final int btn_x = R.id.btn_x;
		public static final int btn_y = R.id.btn_y;
		public static final int btn_z = R.id.btn_z;
		public static final int btn_at = R.id.btn_at;
		public static final int btn_backspace = R.id.btn_backspace;
		public static final int btn_clear = R.id.btn_clear;
		public static final int btn_confirm = R.id.btn_confirm;
		public static final int btn_midline = R.id.btn_midline;
		public static final int btn_point = R.id.btn_point;
		public static final int btn_slash = R.id.btn_slash;
		public static final int btn_underline = R.id.btn_underline;
		public static final int img_backspace = R.id.img_backspace;
	}
}
