package net.mitatia.andcad;

/** Automatically generated resource references **/
public final class R {
	public static final class attr {
	}
	public static final class color {
		/** Background color for all Views
		 Color = #AARRGGBB
		 */
		public static final int background = 0x7f050000;
		public static final int black = 0x7f050002;
		public static final int white = 0x7f050001;
	}
	public static final class drawable {
		public static final int about=0x7f020000;
		public static final int and_cad=0x7f020001;
		public static final int arc=0x7f020002;
		public static final int arc2=0x7f020003;
		public static final int bang=0x7f020004;
		public static final int break_poly=0x7f020005;
		public static final int break_poly2=0x7f020006;
		public static final int btn_import=0x7f020007;
		public static final int button_focus=0x7f020008;
		public static final int button_new=0x7f020009;
		public static final int button_regular=0x7f02000a;
		public static final int camera=0x7f02000b;
		public static final int checkbox=0x7f02000c;
		public static final int checked=0x7f02000d;
		public static final int circle=0x7f02000e;
		public static final int circle2=0x7f02000f;
		public static final int colorwheel=0x7f020010;
		public static final int edit=0x7f020011;
		public static final int ellipse=0x7f020012;
		public static final int ellipse2=0x7f020013;
		public static final int erase=0x7f020014;
		public static final int erase2=0x7f020015;
		public static final int export=0x7f020016;
		public static final int grid=0x7f020017;
		public static final int grid2=0x7f020018;
		public static final int help_arc=0x7f020019;
		public static final int help_camera=0x7f02001a;
		public static final int help_chprop=0x7f02001b;
		public static final int help_circle=0x7f02001c;
		public static final int help_ellipse=0x7f02001d;
		public static final int help_grid=0x7f02001e;
		public static final int help_handles=0x7f02001f;
		public static final int help_line=0x7f020020;
		public static final int help_ortho=0x7f020021;
		public static final int help_pan=0x7f020022;
		public static final int help_rectangle=0x7f020023;
		public static final int help_showtips=0x7f020024;
		public static final int help_snaps=0x7f020025;
		public static final int help_toolbar=0x7f020026;
		public static final int helpme=0x7f020027;
		public static final int icon=0x7f020028;
		public static final int lay_color=0x7f020029;
		public static final int lay_delete=0x7f02002a;
		public static final int lay_visible_off=0x7f02002b;
		public static final int lay_visible_on=0x7f02002c;
		public static final int layer=0x7f02002d;
		public static final int layer2=0x7f02002e;
		public static final int line=0x7f02002f;
		public static final int line2=0x7f020030;
		public static final int newfile=0x7f020031;
		public static final int note=0x7f020032;
		public static final int note2=0x7f020033;
		public static final int note_icon=0x7f020034;
		public static final int openfile=0x7f020035;
		public static final int options=0x7f020036;
		public static final int ortho=0x7f020037;
		public static final int ortho2=0x7f020038;
		public static final int painter=0x7f020039;
		public static final int painter2=0x7f02003a;
		public static final int pan=0x7f02003b;
		public static final int pan2=0x7f02003c;
		public static final int question=0x7f02003d;
		public static final int rectangle=0x7f02003e;
		public static final int rectangle2=0x7f02003f;
		public static final int redo=0x7f020040;
		public static final int redo2=0x7f020041;
		public static final int savefile=0x7f020042;
		public static final int select=0x7f020043;
		public static final int select2=0x7f020044;
		public static final int sm_arc=0x7f020045;
		public static final int sm_blank=0x7f020046;
		public static final int sm_circle=0x7f020047;
		public static final int sm_ellipse=0x7f020048;
		public static final int sm_erase=0x7f020049;
		public static final int sm_grid=0x7f02004a;
		public static final int sm_helpme=0x7f02004b;
		public static final int sm_layer=0x7f02004c;
		public static final int sm_line=0x7f02004d;
		public static final int sm_note=0x7f02004e;
		public static final int sm_note_icon=0x7f02004f;
		public static final int sm_ortho=0x7f020050;
		public static final int sm_painter=0x7f020051;
		public static final int sm_pan=0x7f020052;
		public static final int sm_rectangle=0x7f020053;
		public static final int sm_redo=0x7f020054;
		public static final int sm_select=0x7f020055;
		public static final int sm_snap=0x7f020056;
		public static final int sm_text=0x7f020057;
		public static final int sm_undo=0x7f020058;
		public static final int sm_zoom=0x7f020059;
		public static final int snap=0x7f02005a;
		public static final int snap2=0x7f02005b;
		public static final int spacer=0x7f02005c;
		public static final int mitatia_logo=0x7f02005d;
		public static final int text=0x7f02005e;
		public static final int text2=0x7f02005f;
		public static final int textbox_bg=0x7f020060;
		public static final int textbox_disabled=0x7f020061;
		public static final int textbox_disabled_focus=0x7f020062;
		public static final int textbox_disabled_regular=0x7f020063;
		public static final int textbox_focus=0x7f020064;
		public static final int textbox_new=0x7f020065;
		public static final int textbox_regular=0x7f020066;
		public static final int toolbar=0x7f020067;
		public static final int txt_sample=0x7f020068;
		public static final int unchecked=0x7f020069;
		public static final int undo=0x7f02006a;
		public static final int undo2=0x7f02006b;
		public static final int zoom=0x7f02006c;
		public static final int zoom2=0x7f02006d;
	}
	public static final class id {
		public static final int available=0x7f07004d;
		public static final int availabletxt=0x7f07004c;
		public static final int btnAbout = 0x7f07002d;
		public static final int btnAdd=0x7f070024;
		public static final int btnCamera=0x7f070033;
		public static final int btnCancel=0x7f070008;
		public static final int btnClose=0x7f070019;
		public static final int btnCustom=0x7f070029;
		public static final int btnDXF=0x7f070036;
		public static final int btnDone=0x7f070040;
		public static final int btnEdit=0x7f07002a;
		public static final int btnEditor=0x7f07001b;
		public static final int btnEmpty=0x7f070027;
		public static final int btnExit=0x7f070032;
		public static final int btnHelpCustom=0x7f07002b;
		public static final int btnHelpEmpty=0x7f070028;
		public static final int btnHelpManager=0x7f070021;
		public static final int btnHelpSimple=0x7f070026;
		public static final int btnLeft=0x7f070057;
		public static final int btnMiddle=0x7f070058;
		public static final int btnNew=0x7f070030;
		public static final int btnNext=0x7f070018;
		public static final int btnOK=0x7f070007;
		public static final int btnOpen=0x7f070031;
		public static final int btnOptions=0x7f07002f;
		public static final int btnPrevious=0x7f070017;
		public static final int btnRight=0x7f070059;
		public static final int btnSave=0x7f070020;
		public static final int btnSimple=0x7f070025;
		public static final int btnTour=0x7f07002e;
		public static final int btnZoom100=0x7f07005b;
		public static final int btnZoomAll=0x7f07005a;
		public static final int btnZoomIn=0x7f07005c;
		public static final int btnZoomOut=0x7f07005d;
		public static final int chk45s=0x7f070048;
		public static final int chkBackUndo=0x7f070038;
		public static final int chkDisplay=0x7f070043;
		public static final int chkExport=0x7f070041;
		public static final int chkImport=0x7f070035;
		public static final int chkOrtho=0x7f070047;
		public static final int chkSearchZoom=0x7f070039;
		public static final int chkShowTips=0x7f07000c;
		public static final int chkShowTour=0x7f07003b;
		public static final int chkSnapCenter=0x7f07004f;
		public static final int chkSnapEnd=0x7f07004e;
		public static final int chkSnapExtra=0x7f070053;
		public static final int chkSnapGrid=0x7f070052;
		public static final int chkSnapMid=0x7f070050;
		public static final int chkSnapQuad=0x7f070051;
		public static final int chkSnaps=0x7f070049;
		public static final int chkVolumeZoom=0x7f07003a;
		public static final int cmbLayerSet=0x7f07003f;
		public static final int cmbLineType=0x7f07001e;
		public static final int cmbStatusBar=0x7f07003d;
		public static final int gridlines=0x7f070044;
		public static final int header=0x7f070000;
		public static final int header1=0x7f07000e;
		public static final int header2=0x7f070034;
		public static final int help1=0x7f070010;
		public static final int help2=0x7f070012;
		public static final int help3=0x7f070014;
		public static final int help4=0x7f070016;
		public static final int helper=0x7f07000d;
		public static final int hrow1=0x7f070011;
		public static final int hrow2=0x7f070013;
		public static final int hrow3=0x7f070015;
		public static final int icontable=0x7f07001a;
		public static final int image1=0x7f07000b;
		public static final int imgColor=0x7f07001f;
		public static final int imgColors=0x7f07000a;
		public static final int imgIcon=0x7f070054;
		public static final int surface_camera=0x7f070009;
		public static final int table=0x7f070046;
		public static final int tblButtons=0x7f070023;
		public static final int tblFiles=0x7f070037;
		public static final int tblLayers=0x7f070022;
		public static final int textrow1=0x7f070002;
		public static final int textrow2=0x7f070004;
		public static final int textrow3=0x7f070005;
		public static final int textrow4=0x7f070006;
		public static final int textrow5=0x7f07000f;
		public static final int tolerance=0x7f07004a;
		public static final int txtDensity=0x7f070045;
		public static final int txtFileName=0x7f070042;
		public static final int txtHelp=0x7f07002c;
		public static final int txtLayer=0x7f07003e;
		public static final int txtMessage=0x7f070056;
		public static final int txtName=0x7f07001c;
		public static final int txtSize=0x7f070001;
		public static final int txtSnapTolerance=0x7f07004b;
		public static final int txtStatusBar=0x7f07003c;
		public static final int txtString=0x7f070003;
		public static final int txtTitle=0x7f070055;
		public static final int txtWidth=0x7f07001d;
	}
	public static final class layout {
		/** Layout for test Activity
		 @layout/andtext */
		public static final int andtext=0x7f030000;
		/** Layout for camera and grid
		 @layout/camera_capture */
		public static final int camera_capture=0x7f030001;
		/** Layout for color wheel
		 @layout/color_wheel */
		public static final int color_wheel=0x7f030002;
		/** Help Dialog Layouts
		 */
		public static final int help_arc=0x7f030003;
		public static final int help_camera=0x7f030004;
		public static final int help_changer=0x7f030005;
		public static final int help_circle=0x7f030006;
		public static final int help_editor=0x7f030007;
		public static final int help_ellipse=0x7f030008;
		public static final int help_erase=0x7f030009;
		public static final int help_export=0x7f03000a;
		public static final int help_grid=0x7f03000b;
		public static final int help_import=0x7f03000c;
		public static final int help_layerman=0x7f03000d;
		public static final int help_line=0x7f03000e;
		public static final int help_ortho=0x7f03000f;
		public static final int help_pan=0x7f030010;
		public static final int help_rectangle=0x7f030011;
		public static final int help_redo=0x7f030012;
		public static final int help_select=0x7f030013;
		public static final int help_snap=0x7f030014;
		public static final int help_tour_01=0x7f030015;
		public static final int help_tour_02=0x7f030016;
		public static final int help_tour_03=0x7f030017;
		public static final int help_tour_04=0x7f030018;
		public static final int help_tour_05=0x7f030019;
		public static final int help_tour_06=0x7f03001a;
		public static final int help_tour_07=0x7f03001b;
		public static final int help_undo=0x7f03001c;
		/** Layout for the LayerDiag
		 @layout/layer_editor */
		public static final int layer_editor=0x7f03001d;
		/** Layout for the LayerManager
		 @layout/layer_manager */
		public static final int layer_manager=0x7f03001e;
		/** Layout for custom layer set selection dialog
		 @layout/layer_set_dialog */
		public static final int layer_set_dialog=0x7f03001f;
		/** Main Menu Layout
		 @layout/menu*/
		public static final int menu=0x7f030020;
		public static final int menu_about=0x7f030021;
		public static final int menu_open=0x7f030022;
		public static final int menu_options=0x7f030023;
		public static final int menu_save=0x7f030024;
		public static final int menu_tools=0x7f030025;
		/** Layout for the NoteView
		 @layout/notes */
		public static final int notes=0x7f030026;
		/** Settings Options screens
		 */
		public static final int settings_grid=0x7f030027;
		public static final int settings_ortho=0x7f030028;
		public static final int settings_snap=0x7f030029;
		/** Layout for the SplashDialog
		 @layout/splash */
		public static final int splash=0x7f03002a;
		/** Layout for StandardDialog
		 @layout/standard_dialog*/
		public static final int standard_dialog=0x7f03002b;
		/** Layout for test
		 @layout/test_layout */
		public static final int test_layout=0x7f03002c;
		/** Layout for the ZoomTable */
		public static final int zoom=0x7f03002d;
	}
	public static final class string {
		public static final int StatusBarPrompt = 0x7f060001;
		public static final int appName = 0x7f060000;
		public static final int version = 0x7f060002;
	}
	public static final class array {
		public static final int LayerSets = 0x7f040002;
		public static final int LineTypes = 0x7f040001;
		public static final int StatusBarLocations = 0x7f040000;
	}
}
