/*
 * Holds a fixed table of 475 int constants, one per name, and nothing else: no methods, no lookups
 * and no state that changes at run time. Every name starts with the same joda_time_android_tzdata_
 * prefix, and the names are listed in ascending character order. In that same order the values
 * climb by exactly one, from 2131558405 to 2131558879. Callers read a field directly by name. Each
 * field is a static final int set from a literal, so the compiler copies the number into every
 * class that uses it, and a changed value reaches those classes only when they are recompiled.
 */
package app.tzdata;

/**
 * Being final with a private constructor, the class can be neither subclassed nor instantiated, so
 * it is used only through its static fields. Each field is a compile-time constant, so it can also
 * serve as a case label in a switch on an int. Duplicate case labels do not compile, but no two
 * fields here share a value, so any mix of these constants can sit in one switch.
 */
public final class TimeZoneDataIds {

    /**
     * First field and lowest value in the table. Values rise by one per field in listing order, so
     * a field's value is 2131558405 plus its zero-based position. For example, africa_cairo is at
     * position 13 and holds 2131558405 + 13 = 2131558418. This lets a maintainer check an entry by
     * counting rather than reading every number.
     */
    public static final int joda_time_android_tzdata_africa_abidjan = 2131558405;
    public static final int joda_time_android_tzdata_africa_accra = 2131558406;
    public static final int joda_time_android_tzdata_africa_addis_ababa = 2131558407;
    public static final int joda_time_android_tzdata_africa_algiers = 2131558408;
    /**
     * asmara and asmera first differ at their fourth letter, a before e, so they sort side by side
     * and take the neighbouring values 2131558409 and 2131558410. Any code that should treat both
     * spellings alike has to test both constants, because the ints never compare equal.
     */
    public static final int joda_time_android_tzdata_africa_asmara = 2131558409;
    public static final int joda_time_android_tzdata_africa_asmera = 2131558410;
    public static final int joda_time_android_tzdata_africa_bamako = 2131558411;
    public static final int joda_time_android_tzdata_africa_bangui = 2131558412;
    public static final int joda_time_android_tzdata_africa_banjul = 2131558413;
    public static final int joda_time_android_tzdata_africa_bissau = 2131558414;
    public static final int joda_time_android_tzdata_africa_blantyre = 2131558415;
    public static final int joda_time_android_tzdata_africa_brazzaville = 2131558416;
    public static final int joda_time_android_tzdata_africa_bujumbura = 2131558417;
    public static final int joda_time_android_tzdata_africa_cairo = 2131558418;
    public static final int joda_time_android_tzdata_africa_casablanca = 2131558419;
    public static final int joda_time_android_tzdata_africa_ceuta = 2131558420;
    public static final int joda_time_android_tzdata_africa_conakry = 2131558421;
    public static final int joda_time_android_tzdata_africa_dakar = 2131558422;
    /**
     * Multi-word place names keep underscores between the words, and each underscore counts as an
     * ordinary character when the names are sorted.
     */
    public static final int joda_time_android_tzdata_africa_dar_es_salaam = 2131558423;
    public static final int joda_time_android_tzdata_africa_djibouti = 2131558424;
    public static final int joda_time_android_tzdata_africa_douala = 2131558425;
    public static final int joda_time_android_tzdata_africa_el_aaiun = 2131558426;
    public static final int joda_time_android_tzdata_africa_freetown = 2131558427;
    public static final int joda_time_android_tzdata_africa_gaborone = 2131558428;
    public static final int joda_time_android_tzdata_africa_harare = 2131558429;
    public static final int joda_time_android_tzdata_africa_johannesburg = 2131558430;
    public static final int joda_time_android_tzdata_africa_juba = 2131558431;
    public static final int joda_time_android_tzdata_africa_kampala = 2131558432;
    public static final int joda_time_android_tzdata_africa_khartoum = 2131558433;
    public static final int joda_time_android_tzdata_africa_kigali = 2131558434;
    public static final int joda_time_android_tzdata_africa_kinshasa = 2131558435;
    public static final int joda_time_android_tzdata_africa_lagos = 2131558436;
    public static final int joda_time_android_tzdata_africa_libreville = 2131558437;
    public static final int joda_time_android_tzdata_africa_lome = 2131558438;
    public static final int joda_time_android_tzdata_africa_luanda = 2131558439;
    public static final int joda_time_android_tzdata_africa_lubumbashi = 2131558440;
    public static final int joda_time_android_tzdata_africa_lusaka = 2131558441;
    public static final int joda_time_android_tzdata_africa_malabo = 2131558442;
    public static final int joda_time_android_tzdata_africa_maputo = 2131558443;
    public static final int joda_time_android_tzdata_africa_maseru = 2131558444;
    public static final int joda_time_android_tzdata_africa_mbabane = 2131558445;
    public static final int joda_time_android_tzdata_africa_mogadishu = 2131558446;
    public static final int joda_time_android_tzdata_africa_monrovia = 2131558447;
    public static final int joda_time_android_tzdata_africa_nairobi = 2131558448;
    public static final int joda_time_android_tzdata_africa_ndjamena = 2131558449;
    public static final int joda_time_android_tzdata_africa_niamey = 2131558450;
    public static final int joda_time_android_tzdata_africa_nouakchott = 2131558451;
    public static final int joda_time_android_tzdata_africa_ouagadougou = 2131558452;
    public static final int joda_time_android_tzdata_africa_porto_novo = 2131558453;
    public static final int joda_time_android_tzdata_africa_sao_tome = 2131558454;
    public static final int joda_time_android_tzdata_africa_timbuktu = 2131558455;
    public static final int joda_time_android_tzdata_africa_tripoli = 2131558456;
    public static final int joda_time_android_tzdata_africa_tunis = 2131558457;
    /**
     * Last of the africa_ group, which has 54 names holding 2131558405 through 2131558458. Since
     * africa sorts before america, the next group continues at 2131558459 with no gap between the
     * two groups.
     */
    public static final int joda_time_android_tzdata_africa_windhoek = 2131558458;
    /**
     * Opens the largest group: 151 america_ names from 2131558459 to 2131558609. Names with an
     * extra level, such as argentina_, indiana_, kentucky_ and north_dakota_, are not kept in a
     * separate block. They sit among the plain place names wherever their characters fall in the
     * sort.
     */
    public static final int joda_time_android_tzdata_america_adak = 2131558459;
    public static final int joda_time_android_tzdata_america_anchorage = 2131558460;
    public static final int joda_time_android_tzdata_america_anguilla = 2131558461;
    public static final int joda_time_android_tzdata_america_antigua = 2131558462;
    public static final int joda_time_android_tzdata_america_araguaina = 2131558463;
    /**
     * araguaina comes before argentina_buenos_aires because the two first differ at the third
     * letter, a before g. The thirteen argentina_ names then run without a break from 2131558464
     * to 2131558476, since no other america_ name sorts between them, and aruba follows at
     * 2131558477.
     */
    public static final int joda_time_android_tzdata_america_argentina_buenos_aires = 2131558464;
    public static final int joda_time_android_tzdata_america_argentina_catamarca = 2131558465;
    public static final int joda_time_android_tzdata_america_argentina_comodrivadavia = 2131558466;
    public static final int joda_time_android_tzdata_america_argentina_cordoba = 2131558467;
    public static final int joda_time_android_tzdata_america_argentina_jujuy = 2131558468;
    public static final int joda_time_android_tzdata_america_argentina_la_rioja = 2131558469;
    public static final int joda_time_android_tzdata_america_argentina_mendoza = 2131558470;
    public static final int joda_time_android_tzdata_america_argentina_rio_gallegos = 2131558471;
    public static final int joda_time_android_tzdata_america_argentina_salta = 2131558472;
    public static final int joda_time_android_tzdata_america_argentina_san_juan = 2131558473;
    public static final int joda_time_android_tzdata_america_argentina_san_luis = 2131558474;
    public static final int joda_time_android_tzdata_america_argentina_tucuman = 2131558475;
    public static final int joda_time_android_tzdata_america_argentina_ushuaia = 2131558476;
    public static final int joda_time_android_tzdata_america_aruba = 2131558477;
    public static final int joda_time_android_tzdata_america_asuncion = 2131558478;
    public static final int joda_time_android_tzdata_america_atikokan = 2131558479;
    public static final int joda_time_android_tzdata_america_bahia = 2131558480;
    /**
     * When one name is a prefix of another, the shorter one sorts first. So bahia holds 2131558480
     * and bahia_banderas holds 2131558481, and the same rule puts dawson at 2131558503 just before
     * dawson_creek at 2131558504.
     */
    public static final int joda_time_android_tzdata_america_bahia_banderas = 2131558481;
    public static final int joda_time_android_tzdata_america_barbados = 2131558482;
    public static final int joda_time_android_tzdata_america_belem = 2131558483;
    public static final int joda_time_android_tzdata_america_belize = 2131558484;
    public static final int joda_time_android_tzdata_america_blanc_sablon = 2131558485;
    public static final int joda_time_android_tzdata_america_boa_vista = 2131558486;
    public static final int joda_time_android_tzdata_america_bogota = 2131558487;
    public static final int joda_time_android_tzdata_america_boise = 2131558488;
    public static final int joda_time_android_tzdata_america_cambridge_bay = 2131558489;
    public static final int joda_time_android_tzdata_america_campo_grande = 2131558490;
    public static final int joda_time_android_tzdata_america_cancun = 2131558491;
    public static final int joda_time_android_tzdata_america_caracas = 2131558492;
    public static final int joda_time_android_tzdata_america_cayenne = 2131558493;
    public static final int joda_time_android_tzdata_america_cayman = 2131558494;
    public static final int joda_time_android_tzdata_america_chicago = 2131558495;
    public static final int joda_time_android_tzdata_america_chihuahua = 2131558496;
    public static final int joda_time_android_tzdata_america_coral_harbour = 2131558497;
    public static final int joda_time_android_tzdata_america_costa_rica = 2131558498;
    public static final int joda_time_android_tzdata_america_creston = 2131558499;
    public static final int joda_time_android_tzdata_america_cuiaba = 2131558500;
    public static final int joda_time_android_tzdata_america_curacao = 2131558501;
    public static final int joda_time_android_tzdata_america_danmarkshavn = 2131558502;
    public static final int joda_time_android_tzdata_america_dawson = 2131558503;
    public static final int joda_time_android_tzdata_america_dawson_creek = 2131558504;
    public static final int joda_time_android_tzdata_america_denver = 2131558505;
    public static final int joda_time_android_tzdata_america_detroit = 2131558506;
    public static final int joda_time_android_tzdata_america_dominica = 2131558507;
    public static final int joda_time_android_tzdata_america_edmonton = 2131558508;
    public static final int joda_time_android_tzdata_america_eirunepe = 2131558509;
    public static final int joda_time_android_tzdata_america_el_salvador = 2131558510;
    public static final int joda_time_android_tzdata_america_ensenada = 2131558511;
    public static final int joda_time_android_tzdata_america_fortaleza = 2131558512;
    public static final int joda_time_android_tzdata_america_glace_bay = 2131558513;
    public static final int joda_time_android_tzdata_america_godthab = 2131558514;
    public static final int joda_time_android_tzdata_america_goose_bay = 2131558515;
    public static final int joda_time_android_tzdata_america_grand_turk = 2131558516;
    public static final int joda_time_android_tzdata_america_grenada = 2131558517;
    public static final int joda_time_android_tzdata_america_guadeloupe = 2131558518;
    public static final int joda_time_android_tzdata_america_guatemala = 2131558519;
    public static final int joda_time_android_tzdata_america_guayaquil = 2131558520;
    public static final int joda_time_android_tzdata_america_guyana = 2131558521;
    public static final int joda_time_android_tzdata_america_halifax = 2131558522;
    public static final int joda_time_android_tzdata_america_havana = 2131558523;
    public static final int joda_time_android_tzdata_america_hermosillo = 2131558524;
    /**
     * The eight indiana_ names take 2131558525 through 2131558532. They fall after hermosillo
     * because h sorts below i, and before inuvik because ind sorts below inu.
     */
    public static final int joda_time_android_tzdata_america_indiana_indianapolis = 2131558525;
    public static final int joda_time_android_tzdata_america_indiana_knox = 2131558526;
    public static final int joda_time_android_tzdata_america_indiana_marengo = 2131558527;
    public static final int joda_time_android_tzdata_america_indiana_petersburg = 2131558528;
    public static final int joda_time_android_tzdata_america_indiana_tell_city = 2131558529;
    public static final int joda_time_android_tzdata_america_indiana_vevay = 2131558530;
    public static final int joda_time_android_tzdata_america_indiana_vincennes = 2131558531;
    public static final int joda_time_android_tzdata_america_indiana_winamac = 2131558532;
    public static final int joda_time_android_tzdata_america_inuvik = 2131558533;
    public static final int joda_time_android_tzdata_america_iqaluit = 2131558534;
    public static final int joda_time_android_tzdata_america_jamaica = 2131558535;
    public static final int joda_time_android_tzdata_america_juneau = 2131558536;
    /**
     * The two kentucky_ names hold 2131558537 and 2131558538, between juneau and kralendijk, again
     * purely by character order.
     */
    public static final int joda_time_android_tzdata_america_kentucky_louisville = 2131558537;
    public static final int joda_time_android_tzdata_america_kentucky_monticello = 2131558538;
    public static final int joda_time_android_tzdata_america_kralendijk = 2131558539;
    public static final int joda_time_android_tzdata_america_la_paz = 2131558540;
    public static final int joda_time_android_tzdata_america_lima = 2131558541;
    public static final int joda_time_android_tzdata_america_los_angeles = 2131558542;
    public static final int joda_time_android_tzdata_america_lower_princes = 2131558543;
    public static final int joda_time_android_tzdata_america_maceio = 2131558544;
    public static final int joda_time_android_tzdata_america_managua = 2131558545;
    public static final int joda_time_android_tzdata_america_manaus = 2131558546;
    public static final int joda_time_android_tzdata_america_marigot = 2131558547;
    public static final int joda_time_android_tzdata_america_martinique = 2131558548;
    public static final int joda_time_android_tzdata_america_matamoros = 2131558549;
    public static final int joda_time_android_tzdata_america_mazatlan = 2131558550;
    public static final int joda_time_android_tzdata_america_menominee = 2131558551;
    public static final int joda_time_android_tzdata_america_merida = 2131558552;
    public static final int joda_time_android_tzdata_america_metlakatla = 2131558553;
    public static final int joda_time_android_tzdata_america_mexico_city = 2131558554;
    public static final int joda_time_android_tzdata_america_miquelon = 2131558555;
    public static final int joda_time_android_tzdata_america_moncton = 2131558556;
    public static final int joda_time_android_tzdata_america_monterrey = 2131558557;
    public static final int joda_time_android_tzdata_america_montevideo = 2131558558;
    public static final int joda_time_android_tzdata_america_montreal = 2131558559;
    public static final int joda_time_android_tzdata_america_montserrat = 2131558560;
    public static final int joda_time_android_tzdata_america_nassau = 2131558561;
    public static final int joda_time_android_tzdata_america_new_york = 2131558562;
    public static final int joda_time_android_tzdata_america_nipigon = 2131558563;
    public static final int joda_time_android_tzdata_america_nome = 2131558564;
    public static final int joda_time_android_tzdata_america_noronha = 2131558565;
    /**
     * The three north_dakota_ names hold 2131558566 to 2131558568. They come after noronha because
     * noro sorts below nort at the fourth letter, and before ojinaga because n sorts below o.
     */
    public static final int joda_time_android_tzdata_america_north_dakota_beulah = 2131558566;
    public static final int joda_time_android_tzdata_america_north_dakota_center = 2131558567;
    public static final int joda_time_android_tzdata_america_north_dakota_new_salem = 2131558568;
    public static final int joda_time_android_tzdata_america_ojinaga = 2131558569;
    public static final int joda_time_android_tzdata_america_panama = 2131558570;
    public static final int joda_time_android_tzdata_america_pangnirtung = 2131558571;
    public static final int joda_time_android_tzdata_america_paramaribo = 2131558572;
    public static final int joda_time_android_tzdata_america_phoenix = 2131558573;
    /**
     * port_au_prince, port_of_spain and porto_velho hold 2131558574, 2131558575 and 2131558576. An
     * underscore has a lower character code than any lowercase letter, so the port_ names come
     * before porto. puerto_rico follows at 2131558577 because po sorts below pu.
     */
    public static final int joda_time_android_tzdata_america_port_au_prince = 2131558574;
    public static final int joda_time_android_tzdata_america_port_of_spain = 2131558575;
    public static final int joda_time_android_tzdata_america_porto_velho = 2131558576;
    public static final int joda_time_android_tzdata_america_puerto_rico = 2131558577;
    public static final int joda_time_android_tzdata_america_rainy_river = 2131558578;
    public static final int joda_time_android_tzdata_america_rankin_inlet = 2131558579;
    public static final int joda_time_android_tzdata_america_recife = 2131558580;
    public static final int joda_time_android_tzdata_america_regina = 2131558581;
    public static final int joda_time_android_tzdata_america_resolute = 2131558582;
    public static final int joda_time_android_tzdata_america_rio_branco = 2131558583;
    public static final int joda_time_android_tzdata_america_rosario = 2131558584;
    /**
     * santa_isabel (2131558585) precedes santarem (2131558586) because underscore sorts below r.
     * Both come before santiago (2131558587) because the fifth letter a sorts below i.
     * santo_domingo and sao_paulo follow at 2131558588 and 2131558589.
     */
    public static final int joda_time_android_tzdata_america_santa_isabel = 2131558585;
    public static final int joda_time_android_tzdata_america_santarem = 2131558586;
    public static final int joda_time_android_tzdata_america_santiago = 2131558587;
    public static final int joda_time_android_tzdata_america_santo_domingo = 2131558588;
    public static final int joda_time_android_tzdata_america_sao_paulo = 2131558589;
    public static final int joda_time_android_tzdata_america_scoresbysund = 2131558590;
    public static final int joda_time_android_tzdata_america_sitka = 2131558591;
    /**
     * The st_ names come after sitka (2131558591) because si sorts below st. They run from
     * st_barthelemy at 2131558592 to st_vincent at 2131558597, and swift_current follows because t
     * sorts below w.
     */
    public static final int joda_time_android_tzdata_america_st_barthelemy = 2131558592;
    public static final int joda_time_android_tzdata_america_st_johns = 2131558593;
    public static final int joda_time_android_tzdata_america_st_kitts = 2131558594;
    public static final int joda_time_android_tzdata_america_st_lucia = 2131558595;
    public static final int joda_time_android_tzdata_america_st_thomas = 2131558596;
    public static final int joda_time_android_tzdata_america_st_vincent = 2131558597;
    public static final int joda_time_android_tzdata_america_swift_current = 2131558598;
    public static final int joda_time_android_tzdata_america_tegucigalpa = 2131558599;
    public static final int joda_time_android_tzdata_america_thule = 2131558600;
    public static final int joda_time_android_tzdata_america_thunder_bay = 2131558601;
    public static final int joda_time_android_tzdata_america_tijuana = 2131558602;
    public static final int joda_time_android_tzdata_america_toronto = 2131558603;
    public static final int joda_time_android_tzdata_america_tortola = 2131558604;
    public static final int joda_time_android_tzdata_america_vancouver = 2131558605;
    public static final int joda_time_android_tzdata_america_whitehorse = 2131558606;
    public static final int joda_time_android_tzdata_america_winnipeg = 2131558607;
    public static final int joda_time_android_tzdata_america_yakutat = 2131558608;
    /**
     * Last america_ name and top of that group's range, 2131558609.
     */
    public static final int joda_time_android_tzdata_america_yellowknife = 2131558609;
    /**
     * The antarctica_ group has 12 names holding 2131558610 through 2131558621. It follows
     * america_ because the two first differ at the third letter, e before t.
     */
    public static final int joda_time_android_tzdata_antarctica_casey = 2131558610;
    public static final int joda_time_android_tzdata_antarctica_davis = 2131558611;
    public static final int joda_time_android_tzdata_antarctica_dumontdurville = 2131558612;
    public static final int joda_time_android_tzdata_antarctica_macquarie = 2131558613;
    public static final int joda_time_android_tzdata_antarctica_mawson = 2131558614;
    public static final int joda_time_android_tzdata_antarctica_mcmurdo = 2131558615;
    public static final int joda_time_android_tzdata_antarctica_palmer = 2131558616;
    public static final int joda_time_android_tzdata_antarctica_rothera = 2131558617;
    public static final int joda_time_android_tzdata_antarctica_south_pole = 2131558618;
    public static final int joda_time_android_tzdata_antarctica_syowa = 2131558619;
    public static final int joda_time_android_tzdata_antarctica_troll = 2131558620;
    public static final int joda_time_android_tzdata_antarctica_vostok = 2131558621;
    /**
     * The asia_ group has 85 names, from 2131558622 to 2131558706, and is the second largest group
     * after america_.
     */
    public static final int joda_time_android_tzdata_asia_aden = 2131558622;
    public static final int joda_time_android_tzdata_asia_almaty = 2131558623;
    public static final int joda_time_android_tzdata_asia_amman = 2131558624;
    public static final int joda_time_android_tzdata_asia_anadyr = 2131558625;
    public static final int joda_time_android_tzdata_asia_aqtau = 2131558626;
    public static final int joda_time_android_tzdata_asia_aqtobe = 2131558627;
    public static final int joda_time_android_tzdata_asia_ashgabat = 2131558628;
    public static final int joda_time_android_tzdata_asia_baghdad = 2131558629;
    public static final int joda_time_android_tzdata_asia_bahrain = 2131558630;
    public static final int joda_time_android_tzdata_asia_baku = 2131558631;
    public static final int joda_time_android_tzdata_asia_bangkok = 2131558632;
    public static final int joda_time_android_tzdata_asia_beirut = 2131558633;
    public static final int joda_time_android_tzdata_asia_bishkek = 2131558634;
    public static final int joda_time_android_tzdata_asia_brunei = 2131558635;
    public static final int joda_time_android_tzdata_asia_chita = 2131558636;
    public static final int joda_time_android_tzdata_asia_choibalsan = 2131558637;
    /**
     * chongqing and chungking first differ at the third letter, o before u, so they sit next to
     * each other at 2131558638 and 2131558639 as two separate values.
     */
    public static final int joda_time_android_tzdata_asia_chongqing = 2131558638;
    public static final int joda_time_android_tzdata_asia_chungking = 2131558639;
    public static final int joda_time_android_tzdata_asia_colombo = 2131558640;
    public static final int joda_time_android_tzdata_asia_damascus = 2131558641;
    public static final int joda_time_android_tzdata_asia_dhaka = 2131558642;
    public static final int joda_time_android_tzdata_asia_dili = 2131558643;
    public static final int joda_time_android_tzdata_asia_dubai = 2131558644;
    public static final int joda_time_android_tzdata_asia_dushanbe = 2131558645;
    public static final int joda_time_android_tzdata_asia_gaza = 2131558646;
    public static final int joda_time_android_tzdata_asia_hanoi = 2131558647;
    public static final int joda_time_android_tzdata_asia_harbin = 2131558648;
    public static final int joda_time_android_tzdata_asia_hebron = 2131558649;
    /**
     * ho_chi_minh (2131558650) comes before hong_kong (2131558651) because the third character, an
     * underscore, sorts below n. hovd follows at 2131558652.
     */
    public static final int joda_time_android_tzdata_asia_ho_chi_minh = 2131558650;
    public static final int joda_time_android_tzdata_asia_hong_kong = 2131558651;
    public static final int joda_time_android_tzdata_asia_hovd = 2131558652;
    public static final int joda_time_android_tzdata_asia_irkutsk = 2131558653;
    /**
     * asia_istanbul (2131558654) and europe_istanbul (2131558782) end in the same place word but
     * are different fields, 128 values apart. Code that matches on the int sees them as unrelated,
     * and code that needs both must name both.
     */
    public static final int joda_time_android_tzdata_asia_istanbul = 2131558654;
    public static final int joda_time_android_tzdata_asia_jakarta = 2131558655;
    public static final int joda_time_android_tzdata_asia_jayapura = 2131558656;
    public static final int joda_time_android_tzdata_asia_jerusalem = 2131558657;
    public static final int joda_time_android_tzdata_asia_kabul = 2131558658;
    public static final int joda_time_android_tzdata_asia_kamchatka = 2131558659;
    public static final int joda_time_android_tzdata_asia_karachi = 2131558660;
    public static final int joda_time_android_tzdata_asia_kashgar = 2131558661;
    public static final int joda_time_android_tzdata_asia_kathmandu = 2131558662;
    public static final int joda_time_android_tzdata_asia_khandyga = 2131558663;
    public static final int joda_time_android_tzdata_asia_kolkata = 2131558664;
    public static final int joda_time_android_tzdata_asia_krasnoyarsk = 2131558665;
    public static final int joda_time_android_tzdata_asia_kuala_lumpur = 2131558666;
    public static final int joda_time_android_tzdata_asia_kuching = 2131558667;
    public static final int joda_time_android_tzdata_asia_kuwait = 2131558668;
    public static final int joda_time_android_tzdata_asia_macau = 2131558669;
    public static final int joda_time_android_tzdata_asia_magadan = 2131558670;
    public static final int joda_time_android_tzdata_asia_makassar = 2131558671;
    public static final int joda_time_android_tzdata_asia_manila = 2131558672;
    public static final int joda_time_android_tzdata_asia_muscat = 2131558673;
    public static final int joda_time_android_tzdata_asia_nicosia = 2131558674;
    public static final int joda_time_android_tzdata_asia_novokuznetsk = 2131558675;
    public static final int joda_time_android_tzdata_asia_novosibirsk = 2131558676;
    public static final int joda_time_android_tzdata_asia_omsk = 2131558677;
    public static final int joda_time_android_tzdata_asia_oral = 2131558678;
    public static final int joda_time_android_tzdata_asia_phnom_penh = 2131558679;
    public static final int joda_time_android_tzdata_asia_pontianak = 2131558680;
    public static final int joda_time_android_tzdata_asia_pyongyang = 2131558681;
    public static final int joda_time_android_tzdata_asia_qatar = 2131558682;
    public static final int joda_time_android_tzdata_asia_qyzylorda = 2131558683;
    public static final int joda_time_android_tzdata_asia_rangoon = 2131558684;
    public static final int joda_time_android_tzdata_asia_riyadh = 2131558685;
    public static final int joda_time_android_tzdata_asia_sakhalin = 2131558686;
    public static final int joda_time_android_tzdata_asia_samarkand = 2131558687;
    public static final int joda_time_android_tzdata_asia_seoul = 2131558688;
    public static final int joda_time_android_tzdata_asia_shanghai = 2131558689;
    public static final int joda_time_android_tzdata_asia_singapore = 2131558690;
    public static final int joda_time_android_tzdata_asia_srednekolymsk = 2131558691;
    public static final int joda_time_android_tzdata_asia_taipei = 2131558692;
    public static final int joda_time_android_tzdata_asia_tashkent = 2131558693;
    public static final int joda_time_android_tzdata_asia_tbilisi = 2131558694;
    public static final int joda_time_android_tzdata_asia_tehran = 2131558695;
    /**
     * tel_aviv (2131558696) and jerusalem (2131558657) are kept as separate constants with their
     * own values. As with every other field, nothing in this table links one to the other.
     */
    public static final int joda_time_android_tzdata_asia_tel_aviv = 2131558696;
    public static final int joda_time_android_tzdata_asia_thimphu = 2131558697;
    public static final int joda_time_android_tzdata_asia_tokyo = 2131558698;
    public static final int joda_time_android_tzdata_asia_ulaanbaatar = 2131558699;
    public static final int joda_time_android_tzdata_asia_urumqi = 2131558700;
    public static final int joda_time_android_tzdata_asia_ust_nera = 2131558701;
    public static final int joda_time_android_tzdata_asia_vientiane = 2131558702;
    public static final int joda_time_android_tzdata_asia_vladivostok = 2131558703;
    public static final int joda_time_android_tzdata_asia_yakutsk = 2131558704;
    public static final int joda_time_android_tzdata_asia_yekaterinburg = 2131558705;
    public static final int joda_time_android_tzdata_asia_yerevan = 2131558706;
    /**
     * The atlantic_ group has 11 names holding 2131558707 to 2131558717.
     */
    public static final int joda_time_android_tzdata_atlantic_azores = 2131558707;
    public static final int joda_time_android_tzdata_atlantic_bermuda = 2131558708;
    public static final int joda_time_android_tzdata_atlantic_canary = 2131558709;
    public static final int joda_time_android_tzdata_atlantic_cape_verde = 2131558710;
    public static final int joda_time_android_tzdata_atlantic_faroe = 2131558711;
    public static final int joda_time_android_tzdata_atlantic_jan_mayen = 2131558712;
    public static final int joda_time_android_tzdata_atlantic_madeira = 2131558713;
    public static final int joda_time_android_tzdata_atlantic_reykjavik = 2131558714;
    public static final int joda_time_android_tzdata_atlantic_south_georgia = 2131558715;
    public static final int joda_time_android_tzdata_atlantic_st_helena = 2131558716;
    public static final int joda_time_android_tzdata_atlantic_stanley = 2131558717;
    /**
     * The australia_ group has 12 names holding 2131558718 to 2131558729. It is the last group
     * before the short names with no region part.
     */
    public static final int joda_time_android_tzdata_australia_adelaide = 2131558718;
    public static final int joda_time_android_tzdata_australia_brisbane = 2131558719;
    public static final int joda_time_android_tzdata_australia_broken_hill = 2131558720;
    public static final int joda_time_android_tzdata_australia_currie = 2131558721;
    public static final int joda_time_android_tzdata_australia_darwin = 2131558722;
    public static final int joda_time_android_tzdata_australia_eucla = 2131558723;
    public static final int joda_time_android_tzdata_australia_hobart = 2131558724;
    public static final int joda_time_android_tzdata_australia_lindeman = 2131558725;
    public static final int joda_time_android_tzdata_australia_lord_howe = 2131558726;
    public static final int joda_time_android_tzdata_australia_melbourne = 2131558727;
    public static final int joda_time_android_tzdata_australia_perth = 2131558728;
    public static final int joda_time_android_tzdata_australia_sydney = 2131558729;
    /**
     * From here on, region groups alternate with short names that have no region part. cet,
     * cst6cdt, eet, est and est5edt fall between australia_ and etc_ by character order and take
     * 2131558730 to 2131558734. est comes before est5edt by the prefix rule, and both come before
     * etc_ because s sorts below t.
     */
    public static final int joda_time_android_tzdata_cet = 2131558730;
    public static final int joda_time_android_tzdata_cst6cdt = 2131558731;
    public static final int joda_time_android_tzdata_eet = 2131558732;
    public static final int joda_time_android_tzdata_est = 2131558733;
    public static final int joda_time_android_tzdata_est5edt = 2131558734;
    /**
     * The bare etc_gmt opens the etc_ group at 2131558735 and sorts ahead of every numbered
     * etc_gmt name because it is their common prefix. The group runs to 2131558763 and holds 29
     * names.
     */
    public static final int joda_time_android_tzdata_etc_gmt = 2131558735;
    /**
     * Numbered names sort as text, not as numbers. After etc_gmt_1 (2131558736) come etc_gmt_10 to
     * etc_gmt_14 (2131558737 to 2131558741), and only then etc_gmt_2 (2131558742). So a value
     * cannot be worked out from the number in the name. For etc_gmt_5, adding 5 to the bare
     * etc_gmt value would give 2131558740, but the field holds 2131558745.
     */
    public static final int joda_time_android_tzdata_etc_gmt_1 = 2131558736;
    public static final int joda_time_android_tzdata_etc_gmt_10 = 2131558737;
    public static final int joda_time_android_tzdata_etc_gmt_11 = 2131558738;
    public static final int joda_time_android_tzdata_etc_gmt_12 = 2131558739;
    public static final int joda_time_android_tzdata_etc_gmt_13 = 2131558740;
    public static final int joda_time_android_tzdata_etc_gmt_14 = 2131558741;
    public static final int joda_time_android_tzdata_etc_gmt_2 = 2131558742;
    public static final int joda_time_android_tzdata_etc_gmt_3 = 2131558743;
    public static final int joda_time_android_tzdata_etc_gmt_4 = 2131558744;
    public static final int joda_time_android_tzdata_etc_gmt_5 = 2131558745;
    public static final int joda_time_android_tzdata_etc_gmt_6 = 2131558746;
    public static final int joda_time_android_tzdata_etc_gmt_7 = 2131558747;
    public static final int joda_time_android_tzdata_etc_gmt_8 = 2131558748;
    public static final int joda_time_android_tzdata_etc_gmt_9 = 2131558749;
    /**
     * The etc_gmtplus names come after all fourteen etc_gmt_ names because underscore sorts below
     * p. They go only from 1 to 12 and use the same text order: etc_gmtplus1 is 2131558750,
     * etc_gmtplus10 to etc_gmtplus12 take 2131558751 to 2131558753, and etc_gmtplus2 is
     * 2131558754. An etc_gmt_ name and the etc_gmtplus name with the same number are different
     * fields with different values.
     */
    public static final int joda_time_android_tzdata_etc_gmtplus1 = 2131558750;
    public static final int joda_time_android_tzdata_etc_gmtplus10 = 2131558751;
    public static final int joda_time_android_tzdata_etc_gmtplus11 = 2131558752;
    public static final int joda_time_android_tzdata_etc_gmtplus12 = 2131558753;
    public static final int joda_time_android_tzdata_etc_gmtplus2 = 2131558754;
    public static final int joda_time_android_tzdata_etc_gmtplus3 = 2131558755;
    public static final int joda_time_android_tzdata_etc_gmtplus4 = 2131558756;
    public static final int joda_time_android_tzdata_etc_gmtplus5 = 2131558757;
    public static final int joda_time_android_tzdata_etc_gmtplus6 = 2131558758;
    public static final int joda_time_android_tzdata_etc_gmtplus7 = 2131558759;
    public static final int joda_time_android_tzdata_etc_gmtplus8 = 2131558760;
    public static final int joda_time_android_tzdata_etc_gmtplus9 = 2131558761;
    /**
     * These two names differ only in the order of two letters and keep separate values, just like
     * the pair near the top of the table.
     */
    public static final int joda_time_android_tzdata_etc_uct = 2131558762;
    /**
     * Closes the etc_ group at 2131558763. The group is the bare etc_gmt, fourteen etc_gmt_ names,
     * twelve etc_gmtplus names and the last two entries, 29 in all.
     */
    public static final int joda_time_android_tzdata_etc_utc = 2131558763;
    /**
     * The europe_ group has 59 names holding 2131558764 through 2131558822, starting right after
     * etc_utc with no gap.
     */
    public static final int joda_time_android_tzdata_europe_amsterdam = 2131558764;
    public static final int joda_time_android_tzdata_europe_andorra = 2131558765;
    public static final int joda_time_android_tzdata_europe_athens = 2131558766;
    public static final int joda_time_android_tzdata_europe_belfast = 2131558767;
    public static final int joda_time_android_tzdata_europe_belgrade = 2131558768;
    public static final int joda_time_android_tzdata_europe_berlin = 2131558769;
    public static final int joda_time_android_tzdata_europe_bratislava = 2131558770;
    public static final int joda_time_android_tzdata_europe_brussels = 2131558771;
    public static final int joda_time_android_tzdata_europe_bucharest = 2131558772;
    public static final int joda_time_android_tzdata_europe_budapest = 2131558773;
    public static final int joda_time_android_tzdata_europe_busingen = 2131558774;
    public static final int joda_time_android_tzdata_europe_chisinau = 2131558775;
    public static final int joda_time_android_tzdata_europe_copenhagen = 2131558776;
    public static final int joda_time_android_tzdata_europe_dublin = 2131558777;
    public static final int joda_time_android_tzdata_europe_gibraltar = 2131558778;
    public static final int joda_time_android_tzdata_europe_guernsey = 2131558779;
    public static final int joda_time_android_tzdata_europe_helsinki = 2131558780;
    public static final int joda_time_android_tzdata_europe_isle_of_man = 2131558781;
    /**
     * Sorts between isle_of_man and jersey and holds 2131558782. The matching asia_ name far above
     * has its own separate value.
     */
    public static final int joda_time_android_tzdata_europe_istanbul = 2131558782;
    public static final int joda_time_android_tzdata_europe_jersey = 2131558783;
    public static final int joda_time_android_tzdata_europe_kaliningrad = 2131558784;
    public static final int joda_time_android_tzdata_europe_kiev = 2131558785;
    public static final int joda_time_android_tzdata_europe_lisbon = 2131558786;
    public static final int joda_time_android_tzdata_europe_ljubljana = 2131558787;
    public static final int joda_time_android_tzdata_europe_london = 2131558788;
    public static final int joda_time_android_tzdata_europe_luxembourg = 2131558789;
    public static final int joda_time_android_tzdata_europe_madrid = 2131558790;
    public static final int joda_time_android_tzdata_europe_malta = 2131558791;
    public static final int joda_time_android_tzdata_europe_mariehamn = 2131558792;
    public static final int joda_time_android_tzdata_europe_minsk = 2131558793;
    public static final int joda_time_android_tzdata_europe_monaco = 2131558794;
    public static final int joda_time_android_tzdata_europe_moscow = 2131558795;
    /**
     * europe_nicosia (2131558796) and asia_nicosia (2131558674) are 122 values apart. They are two
     * independent constants, so a switch or equality test on one never matches the other.
     */
    public static final int joda_time_android_tzdata_europe_nicosia = 2131558796;
    public static final int joda_time_android_tzdata_europe_oslo = 2131558797;
    public static final int joda_time_android_tzdata_europe_paris = 2131558798;
    public static final int joda_time_android_tzdata_europe_podgorica = 2131558799;
    public static final int joda_time_android_tzdata_europe_prague = 2131558800;
    public static final int joda_time_android_tzdata_europe_riga = 2131558801;
    public static final int joda_time_android_tzdata_europe_rome = 2131558802;
    public static final int joda_time_android_tzdata_europe_samara = 2131558803;
    public static final int joda_time_android_tzdata_europe_san_marino = 2131558804;
    public static final int joda_time_android_tzdata_europe_sarajevo = 2131558805;
    public static final int joda_time_android_tzdata_europe_simferopol = 2131558806;
    public static final int joda_time_android_tzdata_europe_skopje = 2131558807;
    public static final int joda_time_android_tzdata_europe_sofia = 2131558808;
    public static final int joda_time_android_tzdata_europe_stockholm = 2131558809;
    public static final int joda_time_android_tzdata_europe_tallinn = 2131558810;
    public static final int joda_time_android_tzdata_europe_tirane = 2131558811;
    public static final int joda_time_android_tzdata_europe_tiraspol = 2131558812;
    /**
     * zaporozhye and zurich end the europe_ group at 2131558821 and 2131558822. zurich comes last
     * because its second letter u sorts above a.
     */
    public static final int joda_time_android_tzdata_europe_uzhgorod = 2131558813;
    public static final int joda_time_android_tzdata_europe_vaduz = 2131558814;
    public static final int joda_time_android_tzdata_europe_vatican = 2131558815;
    public static final int joda_time_android_tzdata_europe_vienna = 2131558816;
    public static final int joda_time_android_tzdata_europe_vilnius = 2131558817;
    public static final int joda_time_android_tzdata_europe_volgograd = 2131558818;
    public static final int joda_time_android_tzdata_europe_warsaw = 2131558819;
    public static final int joda_time_android_tzdata_europe_zagreb = 2131558820;
    public static final int joda_time_android_tzdata_europe_zaporozhye = 2131558821;
    public static final int joda_time_android_tzdata_europe_zurich = 2131558822;
    /**
     * hst has no region part and takes the single value 2131558823. It sits between europe_zurich
     * and the indian_ names because e sorts below h, and h below i.
     */
    public static final int joda_time_android_tzdata_hst = 2131558823;
    /**
     * The indian_ group has 11 names holding 2131558824 to 2131558834.
     */
    public static final int joda_time_android_tzdata_indian_antananarivo = 2131558824;
    public static final int joda_time_android_tzdata_indian_chagos = 2131558825;
    public static final int joda_time_android_tzdata_indian_christmas = 2131558826;
    public static final int joda_time_android_tzdata_indian_cocos = 2131558827;
    public static final int joda_time_android_tzdata_indian_comoro = 2131558828;
    public static final int joda_time_android_tzdata_indian_kerguelen = 2131558829;
    public static final int joda_time_android_tzdata_indian_mahe = 2131558830;
    public static final int joda_time_android_tzdata_indian_maldives = 2131558831;
    public static final int joda_time_android_tzdata_indian_mauritius = 2131558832;
    public static final int joda_time_android_tzdata_indian_mayotte = 2131558833;
    public static final int joda_time_android_tzdata_indian_reunion = 2131558834;
    /**
     * met, mst and mst7mdt hold 2131558835 to 2131558837. They fall between indian_ and pacific_
     * because m lies between i and p, and mst precedes mst7mdt by the prefix rule.
     */
    public static final int joda_time_android_tzdata_met = 2131558835;
    public static final int joda_time_android_tzdata_mst = 2131558836;
    public static final int joda_time_android_tzdata_mst7mdt = 2131558837;
    /**
     * The pacific_ group has 39 names holding 2131558838 to 2131558876. It is the last group with
     * a region part.
     */
    public static final int joda_time_android_tzdata_pacific_apia = 2131558838;
    public static final int joda_time_android_tzdata_pacific_auckland = 2131558839;
    public static final int joda_time_android_tzdata_pacific_bougainville = 2131558840;
    public static final int joda_time_android_tzdata_pacific_chatham = 2131558841;
    public static final int joda_time_android_tzdata_pacific_chuuk = 2131558842;
    public static final int joda_time_android_tzdata_pacific_easter = 2131558843;
    public static final int joda_time_android_tzdata_pacific_efate = 2131558844;
    public static final int joda_time_android_tzdata_pacific_enderbury = 2131558845;
    public static final int joda_time_android_tzdata_pacific_fakaofo = 2131558846;
    public static final int joda_time_android_tzdata_pacific_fiji = 2131558847;
    public static final int joda_time_android_tzdata_pacific_funafuti = 2131558848;
    public static final int joda_time_android_tzdata_pacific_galapagos = 2131558849;
    public static final int joda_time_android_tzdata_pacific_gambier = 2131558850;
    public static final int joda_time_android_tzdata_pacific_guadalcanal = 2131558851;
    public static final int joda_time_android_tzdata_pacific_guam = 2131558852;
    public static final int joda_time_android_tzdata_pacific_honolulu = 2131558853;
    public static final int joda_time_android_tzdata_pacific_johnston = 2131558854;
    public static final int joda_time_android_tzdata_pacific_kiritimati = 2131558855;
    public static final int joda_time_android_tzdata_pacific_kosrae = 2131558856;
    public static final int joda_time_android_tzdata_pacific_kwajalein = 2131558857;
    public static final int joda_time_android_tzdata_pacific_majuro = 2131558858;
    public static final int joda_time_android_tzdata_pacific_marquesas = 2131558859;
    public static final int joda_time_android_tzdata_pacific_midway = 2131558860;
    public static final int joda_time_android_tzdata_pacific_nauru = 2131558861;
    public static final int joda_time_android_tzdata_pacific_niue = 2131558862;
    public static final int joda_time_android_tzdata_pacific_norfolk = 2131558863;
    public static final int joda_time_android_tzdata_pacific_noumea = 2131558864;
    public static final int joda_time_android_tzdata_pacific_pago_pago = 2131558865;
    public static final int joda_time_android_tzdata_pacific_palau = 2131558866;
    public static final int joda_time_android_tzdata_pacific_pitcairn = 2131558867;
    public static final int joda_time_android_tzdata_pacific_pohnpei = 2131558868;
    public static final int joda_time_android_tzdata_pacific_port_moresby = 2131558869;
    public static final int joda_time_android_tzdata_pacific_rarotonga = 2131558870;
    public static final int joda_time_android_tzdata_pacific_saipan = 2131558871;
    public static final int joda_time_android_tzdata_pacific_tahiti = 2131558872;
    public static final int joda_time_android_tzdata_pacific_tarawa = 2131558873;
    public static final int joda_time_android_tzdata_pacific_tongatapu = 2131558874;
    public static final int joda_time_android_tzdata_pacific_wake = 2131558875;
    public static final int joda_time_android_tzdata_pacific_wallis = 2131558876;
    /**
     * pst8pdt (2131558877) follows the pacific_ names because its second letter s sorts above a.
     * wet (2131558878) comes after it as the next short name.
     */
    public static final int joda_time_android_tzdata_pst8pdt = 2131558877;
    public static final int joda_time_android_tzdata_wet = 2131558878;
    /**
     * The last and largest value in the table, 2131558879, which is 474 above the first field and
     * so matches the count of 475 constants. Its name has no region part and sorts after wet
     * because z is the highest starting letter used here.
     */
    public static final int joda_time_android_tzdata_zoneinfomap = 2131558879;

    /**
     * Declaring this constructor stops the compiler from adding a public no-argument one. Since it
     * is private and the class is final, no code outside the class can create an instance, and
     * nothing inside the class does.
     */
    private TimeZoneDataIds() {
    }

}
