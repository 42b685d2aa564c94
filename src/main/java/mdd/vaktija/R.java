package mdd.vaktija;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int accent = 0x7f050019;

    public static int bg = 0x7f050022;

    public static int black = 0x7f050023;

    public static int card = 0x7f05002e;

    public static int text = 0x7f0503c1;

    public static int text_dim = 0x7f0503c2;

    public static int text_muted = 0x7f0503c3;

    public static int white = 0x7f0503c6;
  }

  public static final class drawable {
    private drawable() {}

    public static int city_results_bg = 0x7f070082;

    public static int city_row_bg = 0x7f070083;

    public static int compass = 0x7f070084;

    public static int down_arrow = 0x7f07008a;

    public static int extra_box_bg = 0x7f07008b;

    public static int ic_launcher_background = 0x7f070098;

    public static int ic_launcher_foreground = 0x7f070099;

    public static int lang_btn_bg = 0x7f0700a3;

    public static int logo = 0x7f0700a4;

    public static int next_bg = 0x7f07011c;

    public static int prayer_row_bg = 0x7f07012a;

    public static int prayer_row_current_bg = 0x7f07012b;

    public static int result_highlight = 0x7f07012c;

    public static int search_bg = 0x7f07012d;

    public static int search_bg_glow = 0x7f07012e;

    public static int settings = 0x7f07012f;

    public static int toggle_bg = 0x7f070131;
  }

  public static final class id {
    private id() {}

    public static int cityList = 0x7f08007a;

    public static int citySearch = 0x7f08007b;

    public static int compassAngle = 0x7f080082;

    public static int compassBtn = 0x7f080083;

    public static int compassContainer = 0x7f080084;

    public static int compassPage = 0x7f080085;

    public static int countdown = 0x7f080090;

    public static int dateDisplay = 0x7f080097;

    public static int dateWrap = 0x7f080098;

    public static int dialogTitle = 0x7f0800a5;

    public static int headerTitle = 0x7f0800e4;

    public static int hijriDisplay = 0x7f0800e9;

    public static int langAr = 0x7f080101;

    public static int langArScr = 0x7f080102;

    public static int langBs = 0x7f080103;

    public static int lastthirdVal = 0x7f080104;

    public static int mainContent = 0x7f08010f;

    public static int midnightVal = 0x7f08012c;

    public static int nextBox = 0x7f08015d;

    public static int nextLabel = 0x7f08015e;

    public static int nextName = 0x7f08015f;

    public static int prayerList = 0x7f08018f;

    public static int prayerName = 0x7f080190;

    public static int prayerTime = 0x7f080191;

    public static int settingsBtn = 0x7f0801b9;

    public static int settingsCityName = 0x7f0801ba;

    public static int settingsCityRow = 0x7f0801bb;

    public static int settingsClose = 0x7f0801bc;

    public static int settingsVersion = 0x7f0801bd;

    public static int welcomeCityList = 0x7f080229;

    public static int welcomeCitySearch = 0x7f08022a;

    public static int welcomePage = 0x7f08022b;
  }

  public static final class layout {
    private layout() {}

    public static int activity_main = 0x7f0b001c;

    public static int dialog_city_picker = 0x7f0b002d;

    public static int dialog_settings = 0x7f0b002e;

    public static int dialog_welcome = 0x7f0b002f;

    public static int list_item_city = 0x7f0b0032;

    public static int prayer_row = 0x7f0b0072;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0d0000;

    public static int ic_launcher_round = 0x7f0d0001;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f0f001c;
  }

  public static final class style {
    private style() {}

    public static int Theme_Vaktija = 0x7f100350;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 0x7f120000;

    public static int data_extraction_rules = 0x7f120001;

    public static int network_security_config = 0x7f120007;
  }
}
