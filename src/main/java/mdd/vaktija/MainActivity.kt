/*
 * Shows the day's prayer times for a city from a fixed list, along with a live countdown, two
 * night-time marks and a qibla compass, all within one activity. On the first launch a city list
 * collects a choice, which is saved in the "vaktija" preferences. After that, showAppContent
 * renders today's entry from a per-city JSON cache file, or fetches the whole month on a
 * background thread, cleans it and writes the cache. renderTimes builds the rows and sets
 * lastTimings, nextPrayerKey, nextPrayerTime and currentPrayerKey. A once-a-second countdown loop
 * reads these to decide when to render again. The settings and city dialogs change langMode or
 * cityIdx and re-render through the same path, while the compass page turns the qibla bearing by
 * the rotation-vector sensor's heading.
 */
package mdd.vaktija

import android.app.Dialog
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.ColorDrawable
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.tan
import org.json.JSONArray
import org.json.JSONObject

/**
 * The lifecycle hooks below manage only the compass sensor listener and the countdown handler; all
 * data loading starts from onCreate through showAppContent, or from selectCity.
 */
class MainActivity : AppCompatActivity() {

    // View references
    private lateinit var settingsBtn:   ImageView
    private lateinit var compassBtn:    ImageView
    /**
     * applyLayoutMode hides this bar on a phone once a city is known.
     */
    private lateinit var dateWrap:      LinearLayout
    private lateinit var dateDisplay:   TextView
    private lateinit var hijriDisplay:  TextView
    private lateinit var nextName:      TextView
    private lateinit var countdown:     TextView
    /**
     * Holds either the prayer rows, a loading line or an error line; showLoading, showError and
     * renderTimes each clear it before adding their own views.
     */
    private lateinit var prayerList:    LinearLayout
    private lateinit var midnightVal:   TextView
    private lateinit var lastthirdVal:  TextView
    /**
     * The welcome page, mainContent and compassPage are switched by visibility only; no fragments
     * or new activities are used.
     */
    private lateinit var welcomePage:   LinearLayout
    private lateinit var mainContent:   ScrollView
    private lateinit var compassPage:   FrameLayout

    // State
    private var cityIdx = 0
    /**
     * Saved under "lang_mode"; getLabels treats any value other than 1 or 2 as Bosnian.
     */
    private var langMode = 0   // 0=bs, 1=ar, 2=ar-scr
    /**
     * Set in onCreate: a screen width of 600dp or less counts as a phone.
     */
    private var isPhone = false
    /**
     * True when a saved city existed at start, and set by selectCity; read only by
     * applyLayoutMode.
     */
    private var isReturningRun = false

    /**
     * The cleaned timings of the day last rendered; each countdown tick recomputes the current
     * slot from them without touching the cache.
     */
    private var lastTimings: JSONObject? = null
    /**
     * Together with nextPrayerTime ("HH:mm"), set by renderTimes. After Isha it falls back to
     * Fajr, using today's Fajr time, which updateCountdown rolls into tomorrow.
     */
    private var nextPrayerKey: String? = null
    private var nextPrayerTime: String? = null
    /**
     * Null when the time falls in no SLOTS range, such as between Sunrise and Dhuhr. In that case
     * no row is highlighted.
     */
    private var currentPrayerKey: String? = null
    /**
     * Replaced on every startCountdown call; the old handler's queue is cleared first, so only one
     * tick loop runs at a time.
     */
    private var cdHandler: Handler? = null
    private var cdRunnable: Runnable? = null
    /**
     * sensorManager and sensorListener are non-null only while the compass page is open; onResume
     * uses that to decide whether to register again.
     */
    private var sensorManager: SensorManager? = null
    private var sensorListener: SensorEventListener? = null
    /**
     * Device heading in degrees within 0–360, written by the compass sensor listener.
     */
    private var currentAzimuth = 0f

    // City data
    data class City(val name: String, val lat: Double, val lng: Double)

    /**
     * The array position is the city's identity: the saved "city_idx" and the cache file name
     * city_<index>.json both use it. Inserting or reordering entries would therefore point saved
     * data at other cities. Names must also be unique, because list clicks map back to an index by
     * name.
     */
    private val CITIES = arrayOf(
        City("Banja Luka",       44.77218, 17.191),
        City("Bihać",            44.81689, 15.87087),
        City("Bijeljina",        44.75841, 19.21425),
        City("Bosanska Krupa",   44.88225, 16.15144),
        City("Brčko",            44.87265, 18.80978),
        City("Bugojno",          44.05738, 17.45083),
        City("Busovača",         44.10008, 17.87688),
        City("Cazin",            44.96689, 15.94307),
        City("Čapljina",         43.11916, 17.68509),
        City("Doboj",            44.73143, 18.08702),
        City("Foča",             43.50556, 18.77778),
        City("Goražde",          43.64948, 18.97650),
        City("Gračanica",        44.70347, 18.30948),
        City("Gradačac",         44.87854, 18.42632),
        City("Jajce",            44.34135, 17.27055),
        City("Kakanj",           44.12723, 18.11436),
        City("Kalesija",         44.44270, 18.87554),
        City("Kladanj",          44.22633, 18.69157),
        City("Konjic",           43.65134, 17.96080),
        City("Livno",            43.82678, 17.00783),
        City("Ljubuški",         43.19848, 17.54450),
        City("Lukavac",          44.54255, 18.52640),
        City("Maglaj",           44.54715, 18.09924),
        City("Modriča",          44.95793, 18.30359),
        City("Mostar",           43.34377, 17.80776),
        City("Neum",             42.92333, 17.61667),
        City("Novi Travnik",     44.16904, 17.65556),
        City("Odžak",            45.01014, 18.32638),
        City("Olovo",            44.12779, 18.58046),
        City("Posušje",          43.47228, 17.32665),
        City("Prijedor",         44.98024, 16.71402),
        City("Prozor",           43.82218, 17.60927),
        City("Rudo",             43.61799, 19.36256),
        City("Sanski Most",      44.76489, 16.66565),
        City("Sarajevo",         43.84864, 18.35644),
        City("Srebrenik",        44.70859, 18.48902),
        City("Stolac",           43.08407, 17.95897),
        City("Široki Brijeg",    43.38285, 17.59317),
        City("Tešanj",           44.61169, 17.98582),
        City("Tomislavgrad",     43.71731, 17.22512),
        City("Travnik",          44.22663, 17.66520),
        City("Trebinje",         42.71099, 18.34362),
        City("Tuzla",            44.53842, 18.67663),
        City("Vareš",            44.16275, 18.32901),
        City("Visoko",           43.98980, 18.17930),
        City("Vitez",            44.15688, 17.78754),
        City("Višegrad",         43.78408, 19.29279),
        City("Zavidovići",       44.44578, 18.14920),
        City("Zenica",           44.20144, 17.90775),
        City("Živinice",         44.44938, 18.64978)
    )

    /**
     * Indexed by the hijri month number minus one, so the cached month must lie in 1..12; for
     * example, month 9 gives "Ramazan".
     */
    private val HIJRI_M = arrayOf(
        "Muharrem", "Safer", "Rebiul-evvel", "Rebiul-ahir",
        "Dzumadel-ula", "Dzumadel-uhra", "Redzeb", "Sa'ban",
        "Ramazan", "Sevval", "Zul-ka'de", "Zul-hidzdze"
    )

    /**
     * Sets both the row order and the search order for the next prayer. Keys must match the timing
     * names in the cached data; missing keys are skipped.
     */
    private val ORDER = arrayOf("Fajr", "Sunrise", "Dhuhr", "Asr", "Maghrib", "Isha")

    /**
     * Keyed by the timing names in ORDER; a key missing from the chosen map shows the raw timing
     * name instead.
     */
    private val LABELS_BS = mapOf(
        "Fajr" to "Zora", "Sunrise" to "Izlazak sunca",
        "Dhuhr" to "Podne", "Asr" to "Ikindija",
        "Maghrib" to "Akšam", "Isha" to "Jacija"
    )
    private val LABELS_AR = mapOf(
        "Fajr" to "Fajr", "Sunrise" to "Izlazak sunca",
        "Dhuhr" to "Zuhr", "Asr" to "Asr",
        "Maghrib" to "Magrib", "Isha" to "Iša"
    )
    private val LABELS_AR_SCRIPT = mapOf(
        "Fajr" to "الفجر", "Sunrise" to "شروق الشمس",
        "Dhuhr" to "الظهر", "Asr" to "العصر",
        "Maghrib" to "المغرب", "Isha" to "العشاء"
    )

    /**
     * Picks the label map for the current langMode; renderTimes reads it again on each render, so
     * a language change shows only after a re-render.
     */
    private fun getLabels() = when (langMode) {
        1 -> LABELS_AR
        2 -> LABELS_AR_SCRIPT
        else -> LABELS_BS
    }

    // Current prayer slot ranges: pair of (prayerKey, endKey)
    private val SLOTS = listOf(
        "Fajr" to "Sunrise", "Dhuhr" to "Asr", "Asr" to "Maghrib",
        "Maghrib" to "Isha", "Isha" to "Fajr"
    )

    // ── onCreate ──────────────────────────────────────────────────────────────

    override fun onCreate(savedInstanceState: Bundle?) {
        // setContentView must run before the findViewById calls below, or they would find nothing.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Bind views
        settingsBtn  = findViewById(R.id.settingsBtn)
        compassBtn   = findViewById(R.id.compassBtn)
        dateWrap     = findViewById(R.id.dateWrap)
        dateDisplay  = findViewById(R.id.dateDisplay)
        hijriDisplay = findViewById(R.id.hijriDisplay)
        nextName     = findViewById(R.id.nextName)
        countdown    = findViewById(R.id.countdown)
        prayerList   = findViewById(R.id.prayerList)
        midnightVal  = findViewById(R.id.midnightVal)
        lastthirdVal = findViewById(R.id.lastthirdVal)
        welcomePage  = findViewById(R.id.welcomePage)
        mainContent  = findViewById(R.id.mainContent)
        compassPage  = findViewById(R.id.compassPage)

        // Detect phone vs tablet
        val screenWidthDp = resources.configuration.screenWidthDp
        // Decided once per activity creation, so a configuration change that recreates the
        // activity re-evaluates it.
        isPhone = screenWidthDp <= 600

        // Load saved prefs
        val prefs = getSharedPreferences("vaktija", MODE_PRIVATE)
        // -1 marks "no city chosen yet" and sends the user to the welcome page instead of the main
        // content.
        val savedCity = prefs.getInt("city_idx", -1)
        langMode = prefs.getInt("lang_mode", 0)
        // A saved city index implies the app has run before.
        isReturningRun = savedCity >= 0

        // Settings + compass button listeners
        settingsBtn.setOnClickListener { showSettingsDialog() }
        compassBtn.setOnClickListener { showCompass() }

        // Back button: close compass, otherwise default back handling
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            // Only the compass page intercepts back; from the main or welcome page, back behaves
            // as if this callback were absent.
            override fun handleOnBackPressed() {
                when {
                    compassPage.visibility == View.VISIBLE -> hideCompass()
                    else -> {
                        // The callback is disabled while re-dispatching so that the dispatcher
                        // skips it and runs the default back handling instead of calling back in
                        // here, then enabled again for an activity that stays alive.
                        isEnabled = false
                        onBackPressedDispatcher.onBackPressed()
                        isEnabled = true
                    }
                }
            }
        })

        // A returning run goes straight to prayer times; otherwise the welcome list must produce a
        // city through selectCity first.
        if (savedCity >= 0) {
            cityIdx = savedCity
            showAppContent()
        } else {
            setupWelcomePage()
        }
    }

    override fun onResume() {
        super.onResume()
        // The compass page's listener, unregistered in onPause, listens again.
        sensorListener?.let {
            // The sensor is looked up again instead of stored; the listener exists only if
            // showCompass found a rotation-vector sensor.
            val rotSensor = sensorManager?.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
            sensorManager?.registerListener(it, rotSensor, SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops sensor updates while the activity is not in the foreground; the listener reference
        // is kept so onResume can register it again.
        sensorListener?.let { sensorManager?.unregisterListener(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the pending countdown tick, so the loop stops touching views after the activity
        // is gone.
        cdHandler?.removeCallbacksAndMessages(null)
    }

    // ── Show app content ──────────────────────────────────────────────────────

    private fun showAppContent() {
        // Order matters: the date and layout mode are set before loadCachedOrFetch, which either
        // renders synchronously from the cache or shows the loading line.
        welcomePage.visibility = View.GONE
        mainContent.visibility = View.VISIBLE
        updateDateDisplay()
        applyLayoutMode()
        loadCachedOrFetch()
    }

    /**
     * selectCity sets isReturningRun before calling showAppContent, so on a phone the date bar is
     * also hidden right after a city is picked on the welcome page.
     */
    private fun applyLayoutMode() {
        if (isPhone && isReturningRun) {
            // Phone on a returning run: hide date bar
            dateWrap.visibility = View.GONE
        } else {
            // Tablet or first-run: show in-app date
            dateWrap.visibility = View.VISIBLE
        }
    }

    // ── Welcome page (city selection) ─────────────────────────────────────────

    private fun setupWelcomePage() {
        // The list shows names only; the index into CITIES is recovered on click, because
        // filtering changes positions.
        val listView = findViewById<ListView>(R.id.welcomeCityList)
        val searchEt = findViewById<EditText>(R.id.welcomeCitySearch)
        val cityNames = CITIES.map { it.name }.toTypedArray()
        val adapter = ArrayAdapter(this, R.layout.list_item_city, cityNames)
        listView.adapter = adapter

        searchEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // ArrayAdapter filtering runs asynchronously and replaces the adapter's visible
                // items, which changes adapter.count and the item at each position.
                adapter.filter.filter(s.toString())
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        // With the search "Tuz", position 0 is "Tuzla"; indexOfFirst maps that to index 42, which
        // becomes the saved city and the file name city_42.json.
        listView.setOnItemClickListener { _, _, position, _ ->
            if (position < adapter.count) {
                val name = adapter.getItem(position)
                val idx = CITIES.indexOfFirst { it.name == name }
                selectCity(idx)
            }
        }
    }

    // ── Settings dialog ───────────────────────────────────────────────────────

    private fun showSettingsDialog() {
        // A plain Dialog built from a layout; every view lookup below is null-safe except the
        // three language buttons, which the layout must contain.
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_settings)
        dialog.window?.setBackgroundDrawable(ColorDrawable(0xCC0F0F1A.toInt()))
        // 90% of the screen width; the height wraps the content.
        dialog.window?.setLayout(
            (resources.displayMetrics.widthPixels * 0.9).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        dialog.findViewById<TextView>(R.id.settingsCityName)?.text = CITIES[cityIdx].name

        // Language buttons
        val prefs = getSharedPreferences("vaktija", MODE_PRIVATE)
        val langBs      = dialog.findViewById<Button>(R.id.langBs)
        val langAr      = dialog.findViewById<Button>(R.id.langAr)
        val langArScr   = dialog.findViewById<Button>(R.id.langArScr)

        // Highlights the selected language button; each click handler below calls it for all three
        // buttons, so exactly one button looks selected.
        fun setLangBtn(btn: Button, selected: Boolean) {
            if (selected) {
                btn.setBackgroundResource(R.drawable.next_bg)
                btn.setTextColor(0xFF0F0F1A.toInt())
            } else {
                btn.setBackgroundResource(R.drawable.lang_btn_bg)
                btn.setTextColor(0xFFC8A96E.toInt())
            }
        }

        setLangBtn(langBs, langMode == 0)
        setLangBtn(langAr, langMode == 1)
        setLangBtn(langArScr, langMode == 2)

        // Re-renders today's cached entry so the new labels appear at once; without a cached day
        // it goes through the full load path, which may fetch.
        fun refreshAfterLangChange() {
            val cal = Calendar.getInstance()
            val dayObj = loadDayFromCache(cityIdx, cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH))
            if (dayObj != null) renderTimes(dayObj) else loadCachedOrFetch()
        }

        langBs.setOnClickListener {
            langMode = 0
            // apply() writes asynchronously; langMode is already updated in memory, so the
            // re-render below uses the new value.
            prefs.edit().putInt("lang_mode", langMode).apply()
            setLangBtn(langBs, true); setLangBtn(langAr, false); setLangBtn(langArScr, false)
            refreshAfterLangChange()
        }
        langAr.setOnClickListener {
            langMode = 1
            prefs.edit().putInt("lang_mode", langMode).apply()
            setLangBtn(langBs, false); setLangBtn(langAr, true); setLangBtn(langArScr, false)
            refreshAfterLangChange()
        }
        langArScr.setOnClickListener {
            langMode = 2
            prefs.edit().putInt("lang_mode", langMode).apply()
            setLangBtn(langBs, false); setLangBtn(langAr, false); setLangBtn(langArScr, true)
            refreshAfterLangChange()
        }

        // City change row
        dialog.findViewById<View>(R.id.settingsCityRow)?.setOnClickListener {
            // The settings dialog closes before the picker opens, so only one dialog is visible;
            // the picker's choice then goes through selectCity.
            dialog.dismiss()
            showCityPicker { newIdx -> selectCity(newIdx) }
        }

        // Version
        dialog.findViewById<TextView>(R.id.settingsVersion)?.text = "Verzija ${BuildConfig.VERSION_NAME}"

        // Close
        dialog.findViewById<View>(R.id.settingsClose)?.setOnClickListener { dialog.dismiss() }

        dialog.show()
    }

    // ── City picker dialog ────────────────────────────────────────────────────

    private fun showCityPicker(onSelected: (Int) -> Unit) {
        // 90% of the screen width and 70% of the screen height, so a long city list scrolls inside
        // the dialog.
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_city_picker)
        dialog.window?.setBackgroundDrawable(ColorDrawable(0xCC0F0F1A.toInt()))
        dialog.window?.setLayout(
            (resources.displayMetrics.widthPixels * 0.9).toInt(),
            (resources.displayMetrics.heightPixels * 0.7).toInt()
        )

        val listView = dialog.findViewById<ListView>(R.id.cityList)
        val searchEt = dialog.findViewById<EditText>(R.id.citySearch)
        val cityNames = CITIES.map { it.name }.toTypedArray()
        val adapter = ArrayAdapter(this, R.layout.list_item_city, cityNames)
        listView?.adapter = adapter

        searchEt?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                adapter.filter.filter(s.toString())
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        listView?.setOnItemClickListener { _, _, position, _ ->
            if (position < adapter.count) {
                val name = adapter.getItem(position)
                val idx = CITIES.indexOfFirst { it.name == name }
                // The dialog closes before the callback, so whatever onSelected shows appears
                // without the picker on top.
                dialog.dismiss()
                onSelected(idx)
            }
        }

        dialog.show()
    }

    // ── Select city ───────────────────────────────────────────────────────────

    private fun selectCity(idx: Int) {
        // The index is saved first, so a restart during loading still opens this city;
        // showAppContent then loads or fetches its data.
        cityIdx = idx
        getSharedPreferences("vaktija", MODE_PRIVATE)
            .edit().putInt("city_idx", idx).apply()
        isReturningRun = true
        showAppContent()
    }

    // ── Date display ──────────────────────────────────────────────────────────

    private fun updateDateDisplay() {
        // Formatted with the "bs" locale, weekday first; replaceFirstChar capitalizes only the
        // first character of the whole string.
        val today = Date()
        val sdf = SimpleDateFormat("EEEE, d. MMMM yyyy.", Locale.forLanguageTag("bs"))
        dateDisplay.text = sdf.format(today).replaceFirstChar { it.uppercase() }
    }

    // ── Cache / load data ─────────────────────────────────────────────────────

    private fun loadCachedOrFetch() {
        // Works from the device's local date. Because the cache is per city and per month, a new
        // month finds no matching entry and triggers a fetch.
        val cal = Calendar.getInstance()
        val year = cal.get(Calendar.YEAR)
        val month = cal.get(Calendar.MONTH) + 1
        val day = cal.get(Calendar.DAY_OF_MONTH)

        val cached = loadDayFromCache(cityIdx, year, month, day)
        if (cached != null) {
            val timingsJson = cached.getJSONObject("timings")
            // Only the first timing value is checked. A value with "(" still carries a zone
            // suffix, which the format written below never has, so the whole file is deleted and
            // fetched again.
            val firstVal = timingsJson.optString(timingsJson.keys().next(), "")
            if (!firstVal.contains("(")) {
                renderTimes(cached)
                return
            }
            // Clean corrupted cache
            getCacheFile(cityIdx).delete()
        }

        // The loading line stays until the thread's runOnUiThread block replaces it with rows or
        // an error.
        showLoading()
        // The network work runs off the main thread. Every view update goes back through
        // runOnUiThread.
        // The city is fixed here, so a city picked while this runs keeps its own cache and screen.
        val idx = cityIdx
        Thread {
            try {
                val city = CITIES[idx]
                // The endpoint can be overridden through the "api_url" preference; without it, the
                // built-in calendar URL is used.
                val apiUrl = getSharedPreferences("vaktija", MODE_PRIVATE)
                    .getString("api_url", "https://api.aladhan.com/v1/calendar")
                // Requests the whole month containing today for the city's coordinates; the method
                // parameters are passed unchanged.
                val urlStr = apiUrl +
                    "?latitude=${city.lat}&longitude=${city.lng}" +
                    "&method=99&methodSettings=14.6,0,14.6" +
                    "&month=$month&year=$year"
                val url = URL(urlStr)
                val conn = url.openConnection() as HttpURLConnection
                // Each timeout is 15 000 ms; a timeout throws and ends up in the outer catch as a
                // "Greška" message.
                conn.connectTimeout = 15000
                conn.readTimeout = 15000
                conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 14) Vaktija/1.0")

                val code = conn.responseCode
                // For a non-200 status, the first 60 characters of the error body are shown, and
                // nothing is cached.
                if (code != 200) {
                    val body = conn.errorStream.bufferedReader().use { it.readText() }
                    runOnUiThread { if (idx == cityIdx) showError("HTTP $code: ${body.take(60)}") }
                    return@Thread
                }

                val text = conn.inputStream.bufferedReader().use { it.readText() }
                val json = JSONObject(text)
                val data = json.getJSONArray("data")
                val cleanArr = JSONArray()
                var todayClean: JSONObject? = null
                // Built in the same zero-padded YYYY-MM-DD form that the loop produces, so a plain
                // string comparison finds today.
                val todayStr = "$year-${month.toString().padStart(2, '0')}-${day.toString().padStart(2, '0')}"

                for (i in 0 until data.length()) {
                    val dayObj = data.getJSONObject(i)
                    val timings = dayObj.getJSONObject("timings")
                    val dateObj = dayObj.getJSONObject("date")
                    val gregorian = dateObj.getJSONObject("gregorian")
                    val hijri = dateObj.getJSONObject("hijri")

                    val entry = JSONObject()
                    // Date: normalize DD-MM-YYYY -> YYYY-MM-DD
                    val gDate = gregorian.getString("date")
                    val parts = gDate.split("-")
                    // "DD-MM-YYYY" split at "-" and reversed gives "YYYY-MM-DD", the key that
                    // loadDayFromCache compares against.
                    val normalizedDate = "${parts[2]}-${parts[1]}-${parts[0]}"
                    entry.put("date", normalizedDate)

                    // Clean time strings: strip " (EET)" etc
                    val cleanTimings = JSONObject()
                    val keys = timings.keys()
                    while (keys.hasNext()) {
                        val k = keys.next()
                        // Keeps the text before the first space, so "04:12 (CET)" becomes "04:12";
                        // this is the format that the cache check and the minute arithmetic
                        // expect.
                        val v = timings.getString(k).split(" ")[0]
                        cleanTimings.put(k, v)
                    }
                    entry.put("timings", cleanTimings)

                    // Hijri
                    val hijriClean = JSONObject()
                    hijriClean.put("day", hijri.getString("day"))
                    // The hijri month is stored as its number, which renderTimes uses to index
                    // HIJRI_M; day and year stay strings.
                    hijriClean.put("month", hijri.getJSONObject("month").getInt("number"))
                    hijriClean.put("year", hijri.getString("year"))
                    entry.put("hijri", hijriClean)

                    cleanArr.put(entry)
                    // If the response lacks today, the loop still finishes and the month is
                    // cached, but the UI shows "Današnji dan nije pronađen".
                    if (normalizedDate == todayStr) todayClean = entry
                }

                // Save cache
                try {
                    // Overwrites the whole file, so each city's cache holds only the last fetched
                    // month. A failed write is ignored, and today's entry is still rendered.
                    getCacheFile(idx).writeText(cleanArr.toString())
                } catch (_: Exception) {}

                runOnUiThread {
                    // A result for a city the user has since left is dropped here, although its
                    // cache file was still written above.
                    if (idx != cityIdx) return@runOnUiThread
                    if (todayClean != null) renderTimes(todayClean!!)
                    else showError("Današnji dan nije pronađen")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                runOnUiThread { if (idx == cityIdx) showError("Greška: ${e.message?.take(60) ?: "nepoznata"}") }
            }
        }.start()
    }

    /**
     * One file per city index in the app's private files directory.
     */
    private fun getCacheFile(cityIdx: Int): File {
        return File(filesDir, "city_$cityIdx.json")
    }

    private fun isCacheStale(file: File): Boolean {
        return System.currentTimeMillis() - file.lastModified() > 24 * 60 * 60 * 1000
    }

    /**
     * Returns null when the file is missing, is not a JSON array, or has no entry for the date;
     * every exception is swallowed, so callers only see null.
     */
    private fun loadDayFromCache(cityIdx: Int, year: Int, month: Int, day: Int): JSONObject? {
        try {
            val file = getCacheFile(cityIdx)
            if (!file.exists()) return null
            val arr = JSONArray(file.readText())
            val target = "$year-${month.toString().padStart(2, '0')}-${day.toString().padStart(2, '0')}"
            for (i in 0 until arr.length()) {
                val obj = arr.getJSONObject(i)
                if (obj.getString("date") == target) return obj
            }
        } catch (_: Exception) {}
        return null
    }

    // ── Show loading / error ──────────────────────────────────────────────────

    private fun showLoading() {
        // Uses padding in raw pixels, not dp, so the spacing varies with screen density.
        prayerList.removeAllViews()
        val tv = TextView(this)
        tv.text = "Učitavanje..."
        tv.setTextColor(ContextCompat.getColor(this, R.color.text_dim))
        tv.gravity = Gravity.CENTER
        tv.setPadding(0, 30, 0, 30)
        prayerList.addView(tv)
    }

    /**
     * Like showLoading, but in a fixed red-toned color and at 14sp; the message is the only thing
     * left in prayerList.
     */
    private fun showError(msg: String) {
        prayerList.removeAllViews()
        val tv = TextView(this)
        tv.text = msg
        tv.setTextColor(0xFFCC4444.toInt())
        tv.gravity = Gravity.CENTER
        tv.setPadding(0, 30, 0, 30)
        tv.textSize = 14f
        prayerList.addView(tv)
    }

    // ── Render prayer times ───────────────────────────────────────────────────

    private fun renderTimes(dayObj: JSONObject) {
        // Any parsing failure below is caught and only logged, so views updated before the failure
        // keep their new values.
        try {
            // Clean timings
            val rawTimings = dayObj.getJSONObject("timings")
            val cleanTimings = JSONObject()
            val keys = rawTimings.keys()
            while (keys.hasNext()) {
                val k = keys.next()
                // The timings are cleaned again, so entries still carrying a zone suffix render
                // correctly.
                val v = rawTimings.getString(k).split(" ")[0]
                cleanTimings.put(k, v)
            }
            val hijri = dayObj.getJSONObject("hijri")

            // Stored before the list is built, so the countdown tick compares against the timings
            // actually rendered.
            lastTimings = cleanTimings

            // Hijri date
            val hijriDay = hijri.getString("day")
            val hijriMonth = hijri.getInt("month")
            val hijriYear = hijri.getString("year")
            // For day "14", month 9 and year "1445", this reads "14. Ramazan 1445. h."
            hijriDisplay.text = "$hijriDay. ${HIJRI_M[hijriMonth - 1]} $hijriYear. h."

            // Find next prayer
            val now = Calendar.getInstance()
            // Minutes since local midnight; seconds are ignored, so a prayer counts as reached at
            // the start of its minute.
            val currentMins = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)

            nextPrayerKey = null
            // The first timing in ORDER later than now wins. With Dhuhr at 12:00 and Asr at 15:30,
            // at 13:05 (785) Dhuhr (720) is skipped and Asr (930) is chosen. Sunrise can also be
            // the next entry.
            for (k in ORDER) {
                if (!cleanTimings.has(k)) continue
                val t = cleanTimings.getString(k).split(":")
                val pm = t[0].toInt() * 60 + t[1].toInt()
                if (pm > currentMins) {
                    nextPrayerKey = k
                    nextPrayerTime = cleanTimings.getString(k)
                    break
                }
            }
            // After the last timing of the day, the next prayer is Fajr, using today's Fajr time
            // as an approximation for tomorrow's.
            if (nextPrayerKey == null) {
                nextPrayerKey = "Fajr"
                nextPrayerTime = cleanTimings.getString("Fajr")
            }

            // Find current prayer
            currentPrayerKey = getCurrentPrayer(cleanTimings, currentMins)

            // Build prayer list
            prayerList.removeAllViews()
            val labels = getLabels()
            for (k in ORDER) {
                if (!cleanTimings.has(k)) continue
                val timeStr = cleanTimings.getString(k)
                val isCurrent = (k == currentPrayerKey)

                // Inflated with attachToRoot false so the row takes its layout params from
                // prayerList, then added explicitly below.
                val row = layoutInflater.inflate(R.layout.prayer_row, prayerList, false)
                val name = row.findViewById<TextView>(R.id.prayerName)
                name.text = labels[k] ?: k
                val time = row.findViewById<TextView>(R.id.prayerTime)
                time.text = timeStr

                when {
                    isCurrent -> {
                        row.setBackgroundResource(R.drawable.prayer_row_current_bg)
                    }
                    else -> {
                        row.setBackgroundResource(R.drawable.prayer_row_bg)
                    }
                }

                prayerList.addView(row)
            }

            // Night times
            val maghribStr = cleanTimings.optString("Maghrib", "")
            val fajrStr    = cleanTimings.optString("Fajr", "")
            // Both marks derive from Maghrib and Fajr only; if either is missing, "--:--" is
            // shown.
            val (midTime, last3Time) = calcNightTimes(maghribStr, fajrStr)
            midnightVal.text = midTime
            lastthirdVal.text = last3Time

            // Next prayer name
            val nextLabel = labels[nextPrayerKey] ?: nextPrayerKey
            nextName.text = "$nextLabel za"
            // Restarts the one-second loop, which is how each render refreshes the countdown and
            // boundary checks.
            startCountdown()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns the first SLOTS key whose half-open range [start, end) contains now. Missing or
     * empty times skip the slot; a time without ":" throws and is caught by the caller's try.
     */
    private fun getCurrentPrayer(timings: JSONObject, currentMins: Int): String? {
        for ((prayerKey, endKey) in SLOTS) {
            val startStr = timings.optString(prayerKey, "")
            val endStr = timings.optString(endKey, "")
            if (startStr.isEmpty() || endStr.isEmpty()) continue
            val st = startStr.split(":"); val en = endStr.split(":")
            val sm = st[0].toInt() * 60 + st[1].toInt()
            val em = en[0].toInt() * 60 + en[1].toInt()
            // An end time at or before the start means the slot crosses midnight, so a day (1440
            // minutes) is added to the end.
            val em2 = if (em <= sm) em + 1440 else em
            // For Isha to Fajr just after midnight: with Isha at 21:00 (1260) and Fajr at 03:30,
            // the end becomes 1650. At 01:00 (60 < 1260), now becomes 1500, which falls inside the
            // range, so the result is Isha.
            val nm = if (prayerKey == SLOTS.last().first && currentMins < sm) currentMins + 1440 else currentMins
            if (nm >= sm && nm < em2) return prayerKey
        }
        return null
    }

    // ── Countdown ─────────────────────────────────────────────────────────────

    private fun startCountdown() {
        // Clears the previous handler's queued tick; since the handler is replaced below, skipping
        // this would leave two loops running.
        cdHandler?.removeCallbacksAndMessages(null)
        cdRunnable = object : Runnable {
            override fun run() {
                // The text updates before the boundary checks, so the tick that triggers a
                // re-render still shows a fresh value.
                updateCountdown()
                // Check if prayer boundary crossed
                val now = Calendar.getInstance()
                val currentMins = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)
                lastTimings?.let { timings ->
                    val cachedCurrent = getCurrentPrayer(timings, currentMins)
                    // Once the current slot changes, the whole list is rebuilt, from the cache or,
                    // when it lacks today, from a new fetch. renderTimes starts a new loop through
                    // startCountdown, so this tick returns without reposting.
                    if (cachedCurrent != currentPrayerKey) {
                        // Re-renders from today's cached entry. If the cache lacks today (for
                        // example, just after midnight in a new month), it fetches instead, and no
                        // tick runs until that fetch renders.
                        val cal = Calendar.getInstance()
                        val dayObj = loadDayFromCache(cityIdx, cal.get(Calendar.YEAR),
                            cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH))
                        if (dayObj != null) renderTimes(dayObj) else loadCachedOrFetch()
                        return
                    }
                    nextPrayerTime?.let { npt ->
                        val npParts = npt.split(":")
                        // Fajr may be tomorrow's; reaching Fajr is caught by the slot change above
                        if (nextPrayerKey != "Fajr" && currentMins >= npParts[0].toInt() * 60 + npParts[1].toInt()) {
                            val cal = Calendar.getInstance()
                            val dayObj = loadDayFromCache(cityIdx, cal.get(Calendar.YEAR),
                                cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH))
                            if (dayObj != null) renderTimes(dayObj) else loadCachedOrFetch()
                            return
                        }
                    }
                }
                // Reposted only when neither check re-rendered; each re-render starts its own loop
                // through startCountdown.
                cdHandler?.postDelayed(this, 1000)
            }
        }
        // Runs on the main looper, so the ticks may touch views directly; the first tick runs
        // immediately instead of after a second.
        cdHandler = Handler(Looper.getMainLooper())
        cdHandler?.post(cdRunnable!!)
    }

    private fun updateCountdown() {
        // Does nothing until renderTimes has set a next prayer time.
        val np = nextPrayerTime ?: return
        try {
            val parts = np.split(":")
            val targetH = parts[0].toInt()
            val targetM = parts[1].toInt()
            val now = Date()
            val cal = Calendar.getInstance()
            cal.time = now
            cal.set(Calendar.HOUR_OF_DAY, targetH)
            cal.set(Calendar.MINUTE, targetM)
            cal.set(Calendar.SECOND, 0)
            cal.set(Calendar.MILLISECOND, 0)
            var target = cal.time
            // A time already passed today is taken as tomorrow's. With Fajr at 03:30 and now at
            // 22:15:30, the target is tomorrow's 03:30, giving 18 870 s, shown as "05:14:30".
            if (target <= now) {
                cal.add(Calendar.DAY_OF_MONTH, 1)
                target = cal.time
            }
            // Whole seconds, truncated; the hour part is not capped at 24 and is padded to at
            // least two digits.
            val diff = (target.time - now.time) / 1000
            val h = diff / 3600
            val m = (diff % 3600) / 60
            val s = diff % 60
            countdown.text = "${h.toString().padStart(2, '0')}:${m.toString().padStart(2, '0')}:${s.toString().padStart(2, '0')}"
        } catch (e: Exception) { e.printStackTrace() }
    }

    // ── Night times calculation ───────────────────────────────────────────────

    private fun calcNightTimes(maghrib: String, fajr: String): Pair<String, String> {
        // The night runs from Maghrib to the next Fajr. With Maghrib at 19:30 (1170) and Fajr at
        // 03:30 (210 → 1650), the night lasts 480 minutes. Midnight is 1170 + 240 = 1410 (23:30),
        // and the last third begins at 1170 + 320 = 1490 (00:50). Integer division drops
        // fractional minutes.
        if (maghrib.isEmpty() || fajr.isEmpty()) return "--:--" to "--:--"
        return try {
            val maghribParts = maghrib.split(":")
            val fajrParts = fajr.split(":")
            val maghribMins = maghribParts[0].toInt() * 60 + maghribParts[1].toInt()
            val fajrMins = fajrParts[0].toInt() * 60 + fajrParts[1].toInt()
            val fajrNextDay = if (fajrMins <= maghribMins) fajrMins + 1440 else fajrMins
            val nightLen = fajrNextDay - maghribMins
            val midMins = maghribMins + (nightLen / 2)
            val last3Mins = maghribMins + (nightLen * 2 / 3)
            formatMinutes(midMins) to formatMinutes(last3Mins)
        } catch (_: Exception) {
            "--:--" to "--:--"
        }
    }

    private fun formatMinutes(mins: Int): String {
        // The hour wraps modulo 24, so sums past midnight, such as 1490, print as 00:50; the input
        // is assumed non-negative.
        val h = (mins / 60) % 24
        val m = mins % 60
        return "${h.toString().padStart(2, '0')}:${m.toString().padStart(2, '0')}"
    }

    // ── Qibla angle ───────────────────────────────────────────────────────────

    private fun calcQibla(cityLat: Double, cityLng: Double): Float {
        // The initial great-circle bearing from the city to the fixed Kaaba coordinates, as
        // atan2(sin Δλ, cos φ·tan φk − sin φ·cos Δλ), in degrees clockwise from true north,
        // normalized to 0–360. For Sarajevo this gives about 134.7°.
        val kaabaLat = Math.toRadians(21.4225)
        val kaabaLng = Math.toRadians(39.8262)
        val cLat = Math.toRadians(cityLat)
        val dLng = kaabaLng - Math.toRadians(cityLng)
        val y = sin(dLng)
        val x = cos(cLat) * tan(kaabaLat) - sin(cLat) * cos(dLng)
        return (Math.toDegrees(atan2(y, x)).toFloat() + 360f) % 360f
    }

    // ── Compass view ──────────────────────────────────────────────────────────

    inner class CompassView(context: Context, attrs: AttributeSet? = null) :
        View(context, attrs) {

        /**
         * Both angles are in degrees; onDraw uses only their difference, so the arrow points at
         * the qibla relative to where the device faces.
         */
        var qiblaAngle: Float = 0f
        /**
         * A separate field from the activity's own currentAzimuth; the sensor listener writes both
         * and then calls invalidate.
         */
        var currentAzimuth: Float = 0f

        private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = 0xFF1A1A2E.toInt()
            style = Paint.Style.FILL
        }
        private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = 0xFFC8A96E.toInt()
            style = Paint.Style.STROKE
            strokeWidth = 6f
            strokeCap = Paint.Cap.ROUND
        }
        private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = 0xFFC8A96E.toInt()
            style = Paint.Style.STROKE
            strokeWidth = 8f
            strokeCap = Paint.Cap.ROUND
        }
        private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = 0xFFC8A96E.toInt()
            style = Paint.Style.FILL
        }
        /**
         * A 40px stroke centered on the circle's edge; onDraw shrinks the radius by 20px, which
         * keeps the glow's outer half inside the view's smaller side.
         */
        private val glowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = 0x15C8A96E
            style = Paint.Style.STROKE
            strokeWidth = 40f
        }

        override fun onDraw(c: Canvas) {
            val cx = width / 2f
            val cy = height / 2f
            // The radius fits the smaller dimension; the arrow reaches 85% of it, so the tip stays
            // inside the border.
            val r = minOf(cx, cy) - 20f
            val len = r * 0.85f

            // Background
            c.drawCircle(cx, cy, r, bgPaint)

            // Qibla arrow
            val angle = Math.toRadians((qiblaAngle - currentAzimuth).toDouble())
            // An angle of 0 points straight up and positive angles turn clockwise, because screen
            // y grows downward. With qibla 134.7° and heading 90°, the arrow points 44.7° right of
            // up.
            val ex = cx + sin(angle).toFloat() * len
            val ey = cy - len * cos(angle).toFloat()

            // Glow
            c.drawCircle(cx, cy, r, glowPaint)

            // Border
            c.drawCircle(cx, cy, r, borderPaint)

            // Arrow line
            c.drawLine(cx, cy, ex, ey, linePaint)

            // Arrowhead — triangle at the end of the line
            c.save()
            c.translate(ex, ey)
            // Canvas rotation is clockwise in degrees, the same sense as the line's angle, so the
            // triangle lines up with the shaft.
            c.rotate((qiblaAngle - currentAzimuth) % 360f)
            // The tip sits at the line's end, with the base 28px "below" it in the rotated frame,
            // so at angle 0 it points up.
            val arrowPath = Path().apply {
                moveTo(0f, 0f)
                lineTo(-16f, 28f)
                lineTo(16f, 28f)
                close()
            }
            c.drawPath(arrowPath, dotPaint)
            c.restore()

            // Center dot
            c.drawCircle(cx, cy, 8f, dotPaint)
        }
    }

    // ── Compass page ──────────────────────────────────────────────────────────

    private fun showCompass() {
        // Hides the main content while the compass is shown; hideCompass reverses both changes.
        compassPage.visibility = View.VISIBLE
        mainContent.visibility = View.GONE

        val qiblaAngle = calcQibla(CITIES[cityIdx].lat, CITIES[cityIdx].lng)

        val compassContainer = findViewById<FrameLayout>(R.id.compassContainer)
        // The compass view is rebuilt on each opening, and clearing the container stops views from
        // stacking.
        compassContainer.removeAllViews()

        // Add compass view
        val compass = CompassView(this)
        compass.qiblaAngle = qiblaAngle
        val dp = resources.displayMetrics.density
        // A square with the smaller screen side minus 80dp, centered in the container.
        val size = minOf(resources.displayMetrics.widthPixels, resources.displayMetrics.heightPixels) - (80 * dp).toInt()
        compassContainer.addView(compass, FrameLayout.LayoutParams(size, size).also {
            it.gravity = Gravity.CENTER
        })

        // toInt truncates, so 134.7° shows as 134°.
        findViewById<TextView>(R.id.compassAngle).text =
            "KIBLA — ${qiblaAngle.toInt()}° (${CITIES[cityIdx].name})"

        // Sensor
        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val rotSensor = sensorManager?.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
        // Without a rotation-vector sensor, no listener is created, the heading stays 0, and the
        // arrow shows the qibla bearing as if the top of the screen faced north.
        if (rotSensor != null) {
            sensorListener = object : SensorEventListener {
                override fun onSensorChanged(event: SensorEvent) {
                    val rotMatrix = FloatArray(9)
                    SensorManager.getRotationMatrixFromVector(rotMatrix, event.values)
                    val orient = FloatArray(3)
                    SensorManager.getOrientation(rotMatrix, orient)
                    // orient[0] is the azimuth in radians within −π..π; after conversion, −90°
                    // becomes 270° through the step below.
                    currentAzimuth = Math.toDegrees(orient[0].toDouble()).toFloat()
                    // Normalize to 0-360
                    currentAzimuth = (currentAzimuth + 360) % 360
                    compass.currentAzimuth = currentAzimuth
                    compass.invalidate()
                }
                override fun onAccuracyChanged(s: Sensor?, a: Int) {}
            }
            // This listener object is the one that onPause unregisters and onResume registers
            // again.
            sensorManager?.registerListener(sensorListener, rotSensor, SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    private fun hideCompass() {
        // Unregister sensor
        sensorListener?.let { sensorManager?.unregisterListener(it) }
        // Clearing both fields keeps onResume from registering a listener for a closed compass.
        sensorManager = null
        sensorListener = null

        compassPage.visibility = View.GONE
        mainContent.visibility = View.VISIBLE
    }
}
