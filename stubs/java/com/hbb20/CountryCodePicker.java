// Stand-in for the CountryCodePicker view of com.hbb20 (not served by any registry): a Spinner of
// the countries libphonenumber knows, each shown with its dialling code. The default country is
// the device locale's, or the United States when libphonenumber does not know that one.
package com.hbb20;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

/**
 * A Spinner here; the real picker is a RelativeLayout that opens its own country dialog.
 */
public class CountryCodePicker extends Spinner {

    /** Upper-case region codes in the order shown, e.g. "FR". */
    private final List<String> regions = new ArrayList<String>();
    private String defaultNameCode;

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    /**
     * Attributes such as ccp_defaultNameCode are not read here, unlike the real view.
     */
    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        List<String> labels = new ArrayList<String>();
        for (String region : new TreeSet<String>(util.getSupportedRegions())) {
            regions.add(region);
            labels.add(region + " +" + util.getCountryCodeForRegion(region));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
        defaultNameCode = regions.contains(Locale.getDefault().getCountry()) ? Locale.getDefault().getCountry() : "US";
        resetToDefaultCountry();
    }

    /** nameCode: a two-letter region code in either case; one libphonenumber does not know is ignored. */
    public void setDefaultCountryUsingNameCode(String nameCode) {
        if (nameCode != null && regions.contains(nameCode.toUpperCase(Locale.ROOT)))
            defaultNameCode = nameCode.toUpperCase(Locale.ROOT);
    }

    public void resetToDefaultCountry() {
        setSelection(regions.indexOf(defaultNameCode));
    }

    /** The dialling code of the selected country, digits only, e.g. "33". */
    public String getSelectedCountryCode() {
        int position = getSelectedItemPosition();
        String region = regions.get(position < 0 ? regions.indexOf(defaultNameCode) : position);
        return String.valueOf(PhoneNumberUtil.getInstance().getCountryCodeForRegion(region));
    }
}
