/*
 * Static helpers for temperature unit conversion, rounding, calibration, battery voltage, hex
 * formatting and minute arithmetic on millisecond timestamps. Most numeric results pass through
 * roundTo, which formats a double with a DecimalFormat pattern and parses the text back with the
 * default-locale NumberFormat. That round trip trims the float error left by the float constants
 * used in the conversions. Temperatures are Celsius internally: the display mode string picks C or
 * F, and any other mode yields 0.0.
 */
package com.sylania.temptraq.core;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TemperatureUtils
{
    /**
     * Added to every reading by applyCalibration, which TempReading.getTemperature calls; being
     * public and mutable, a change affects all later reads.
     */
    public static double calibrationOffset = 0.56;
    private static final DecimalFormat FORMAT_2_PLACES_PADDED = new DecimalFormat("#.00");
    private static final DecimalFormat FORMAT_1_PLACE = new DecimalFormat("###.#");
    private static final DecimalFormat FORMAT_2_PLACES = new DecimalFormat("###.##");

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static String toVoltage(short voltage)
    {
        int bitResolution = 10;             // Bit resolution
        float referenceVoltage = 1.236f;    // Voltage reference
        float voltageDividerFactor = 3.25f; // Voltage divider factor
        float bcVoltage;

        // Keeps the low 10 bits of the sample and scales by the 1.236 reference and the 3.25
        // divider: raw 1023 gives 1023/1024 × 4.017 ≈ 4.013, printed as 4.01.
        bcVoltage = voltage & ((1 << bitResolution) - 1);
        bcVoltage /= (float) Math.pow(2, bitResolution);
        bcVoltage *= referenceVoltage;
        bcVoltage *= voltageDividerFactor;
        return FORMAT_2_PLACES_PADDED.format(bcVoltage);
    }

    public static double toDisplayTemp(double tempC, String mode)
    {
        double displayTemp;

        if (mode.equals("C")) {
            displayTemp = tempC;
        }
        else if (mode.equals("F")) {
            // 1.8f is a float, so the product carries float error; 37 C rounds to 9860 hundredths,
            // and the four-place roundTo below turns the float 98.6 back into 98.6.
            displayTemp = Math.round((tempC * 1.8f + 32) * 100) / 100.0f;
        }
        else
            displayTemp = 0.0;

        displayTemp = roundTo(displayTemp, "###.####");

        return displayTemp;
    }

    public static long addMinutes(int minutes, long timeInMs)
    {
        // 1000L makes the multiplication long, so large minute counts don't overflow int.
        long future = timeInMs + 1000L * 60 * minutes;

        return future;
    }

    public static double fromDisplayTemp(double temp, String displayMode)
    {

        double celsius;

        if (displayMode.equals("C")) {
            celsius = temp;
        }
        else if (displayMode.equals("F")) {
            // Example: 98.6 F gives 66.6 × 5 / 9 = 37.0 C.
            celsius = Math.round((temp - 32.0) * 5.0 / 9.0 * 100) / 100.0f;
        }
        else {
            celsius = 0.0;
        }

        celsius = roundTo(celsius, "###.####");

        return celsius;
    }

    public static int diffMinutes(long then, long now)
    {
        long diff = then - now;

        // Divides in long, truncating toward zero: then 90 seconds after now gives 1, and 90
        // seconds before gives -1.
        diff = diff / (1000 * 60);

        return (int) diff;
    }


    public static String formatHex(long address, String prefix, int placesHint)
    {
        StringBuilder hexString = new StringBuilder(placesHint);
        hexString.setLength(placesHint);
        // Fills digits from the right, one nibble per place, and drops bits above placesHint × 4;
        // e.g. 0x1A2B gives 001A2B with 6 places and 2B with 2 places.
        for (int i = placesHint - 1; i >= 0; --i) {

            hexString.setCharAt(i, HEX_DIGITS[(int) (address & 0xF)]);
            address >>= 4;
        }

        String hexAddress = (prefix == null ? "" : prefix) + hexString.toString();
        return hexAddress;
    }

    public static double roundToOneDecimal(double reading)
    {
        double reading2 = roundTo(reading, "###.#");

        return reading2;
    }

    public static double roundTo(double reading, String format)
    {
        // The patterns format with the default locale's symbols, so the text is parsed back with
        // the same locale; a failed parse returns 0.0.
        NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
        DecimalFormat decimalFormat;

        // The two common patterns reuse cached formatters; any other pattern builds a new
        // DecimalFormat on each call.
        if (format.equals("###.##"))
            decimalFormat = FORMAT_2_PLACES;
        else if (format.equals("###.#"))
            decimalFormat = FORMAT_1_PLACE;
        else
            decimalFormat = new DecimalFormat(format);

        try {
            String reading2Str = decimalFormat.format(reading);
            reading = nf.parse(reading2Str).doubleValue();
        }
        catch (ParseException e) {
            e.printStackTrace();
            reading = 0.0;
        }
        return reading;
    }

    public static double applyCalibration(double reading)
    {
        reading += TemperatureUtils.calibrationOffset;

        reading = roundTo(reading, "###.####");
        return reading;
    }

    public static double formatDisplayTemp(double reading, String displayMode)
    {
        reading = toDisplayTemp(reading, displayMode);
        reading = roundTo(reading, "###.0");

        return reading;
    }


    public static String formatReading(double reading, String displayMode, boolean withUnits)
    {
        StringBuffer buffer = new StringBuffer();

        // 0 and 1 are compared before conversion, so a Celsius input of exactly 0 or 1 prints Lo
        // or Hi instead of a number.
        if (reading == 0)
            buffer.append("Lo");
        else if (reading == 1)
            buffer.append("Hi");
        else {
            // Example: 37.0 with F and units gives 98.6°F.
            reading = formatDisplayTemp(reading, displayMode);
            buffer.append(reading);
        }

        if (withUnits) {
            buffer.append('\u00B0');
            buffer.append(displayMode);
        }
        return buffer.toString();
    }


    public static long truncateToMinute(long timestamp)
    {
        // Seconds and milliseconds are cleared in the default time zone calendar; minutes and
        // hours are left as they are.
        Calendar cal = GregorianCalendar.getInstance();

        cal.setTime(new Date(timestamp));
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        long minute = cal.getTimeInMillis();

        return minute;
    }
}
