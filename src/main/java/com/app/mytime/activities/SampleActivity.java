/*
 * Reads the device's locale and time-zone details and shows them as one labelled block in a single
 * TextView. Each value starts as "Not Found" and is replaced by its own guarded lookup, so a
 * lookup that throws leaves only that entry at its default. The first five values come from the
 * resources configuration locale, the last three from the default Locale and TimeZone.
 */
package com.app.mytime.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.app.mytime.R;

import java.util.Locale;
import java.util.TimeZone;

public class SampleActivity extends BaseActivity
{


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sample);

        // These defaults stay in the output whenever the matching lookup throws.
        String country_code = "Not Found";
        String country_iso3 = "Not Found";

        String displayCountry = "Not Found";
        String displayLanguage =  "Not Found";
        String displayName =  "Not Found";

        String tzCountryCode = "Not Found";
        String tzId = "Not Found";
        String tzNameIdentifier = "Not Found";

        try
        {
            country_code = getResources().getConfiguration().locale.getCountry();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            // getISO3Country throws MissingResourceException when the country has no three-letter
            // code; this try block absorbs that case.
            country_iso3 = getResources().getConfiguration().locale.getISO3Country();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            displayCountry = getResources().getConfiguration().locale.getDisplayCountry();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            displayLanguage = getResources().getConfiguration().locale.getDisplayLanguage();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            displayName = getResources().getConfiguration().locale.getDisplayName();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            // This value comes from the default Locale, not the time zone, so it can differ from
            // country_code.
            tzCountryCode = Locale.getDefault().getCountry();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            tzId =   TimeZone.getDefault().getID();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            // The long name of the default zone, rendered in the default locale.
            tzNameIdentifier = TimeZone.getDefault().getDisplayName();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


        TextView sample_name = findViewById(R.id.sample_name);

        // The ISO3 code is printed before the two-letter code, unlike the order of the lookups.
        sample_name.setText("Country ISO3 Code is : " + country_iso3
                                    + "\n\n" + "Country Code is : " + country_code
                                    + "\n\n"  + "Display Country is : " + displayCountry
                                    + "\n\n"  + "Display Language is : " + displayLanguage
                                    + "\n\n"  + "Display Name is : " + displayName
                                    + "\n\n"  + "Time Zone Country is : " + tzCountryCode
                                    + "\n\n"  + "Time Zone ID is : " + tzId
                                    + "\n\n"  + "Time Zone Display name is : " + tzNameIdentifier);


    }

}
