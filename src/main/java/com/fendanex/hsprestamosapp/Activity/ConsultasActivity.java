/*
 * Shows three query tabs (payments, notes and loan requests) in a ViewPager driven by a
 * SlidingTabLayout, and keeps the activity title in step with the selected tab. CustomPagerAdapter
 * creates a fragment for each tab and builds the titles, giving the first two an icon drawn inline
 * before the text. The options menu opens a printer dialog that lists paired Bluetooth devices, or
 * shows a free-text field when none are found, together with a 2 or 3 inch paper choice. Every
 * choice is written straight into the GlobarVariableDatos application object.
 */
package com.fendanex.hsprestamosapp.Activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.andreabaccega.widget.FormEditText;
import com.fendanex.hsprestamosapp.Ayuda.GlobarVariableDatos;
import com.fendanex.hsprestamosapp.Fragment.ConsultaNotas;
import com.fendanex.hsprestamosapp.Fragment.ConsultaPagos;
import com.fendanex.hsprestamosapp.Fragment.ConsultaSolicitudPrestamos;
import com.fendanex.hsprestamosapp.R;
import com.fendanex.hsprestamosapp.View.SlidingTabLayotPager.SlidingTabLayout;

import java.util.ArrayList;
import java.util.Set;

public class ConsultasActivity extends AppCompatActivity {

    /**
     * Kept as a field because the page-change listener asks it for the title of each newly
     * selected page.
     */
    private CustomPagerAdapter mCustomPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultas);

        ActionBar upActionBar = getSupportActionBar();
        if (upActionBar != null) {
            upActionBar.setDisplayShowHomeEnabled(true);
            upActionBar.setDisplayHomeAsUpEnabled(true);
            upActionBar.setIcon(R.drawable.search);
        }


        mCustomPagerAdapter = new CustomPagerAdapter(getSupportFragmentManager(), this);

        final ViewPager mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mCustomPagerAdapter);
        SlidingTabLayout mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout.setCustomTabView(R.layout.tab_title, 0);
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.colorAccent));
        mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout.setViewPager(mViewPager);

        // Concatenating with a String turns the spanned title into plain text, so the title shows
        // the tab name with its leading blanks but without the icon.
        setTitle("Consulta - " + mCustomPagerAdapter.getPageTitle(0));

        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) { }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                setTitle("Consulta - "+mCustomPagerAdapter.getPageTitle(position));
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_consultas, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home arrow enabled in onCreate simply closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == R.id.action_impresora) {
            Impresora();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the printer dialog; it needs no save button because every spinner, text or radio
     * change is stored as soon as it happens.
     */
    private void Impresora() {
        Set<BluetoothDevice> pairedDevices = null;
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // If there is no Bluetooth adapter or the call fails, the exception is caught and
        // pairedDevices stays null, leaving only the placeholder entry.
        try {
            pairedDevices = mBluetoothAdapter.getBondedDevices();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Index 0 is the placeholder, so device entries start at 1 and list positions line up with
        // spinner positions.
        final ArrayList<String> list = new ArrayList<>();
        list.add("Seleccionar...");
        int posSelected = 0;
        boolean selected = false;

        if (pairedDevices != null) {
            // posSelected counts devices up to and including the first one named like the saved
            // printer, then stops growing. With devices A, B, C and saved name B it ends at 2,
            // which is B's index in the list; with no match, selected stays false and the count is
            // not used.
            for (BluetoothDevice bt : pairedDevices) {
                list.add(bt.getName());
                if (!selected) posSelected++;
                if (getGlobarVariableDatos().getNombreImpresora().equals(bt.getName())) {
                    selected = true;
                }
            }
        }

        LayoutInflater inflater = getLayoutInflater();
        View vw = inflater.inflate(R.layout.prompt_impresora, null);
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(vw)
                .setIcon(R.drawable.print)
                .setTitle("Impresora").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create();

        Spinner spImpresoras = (Spinner) vw.findViewById(R.id.spImpresoras);
        FormEditText etImpresora = (FormEditText) vw.findViewById(R.id.etImpresora);
        RadioGroup grupo = (RadioGroup) vw.findViewById(R.id.grTipo);


        // A list holding only the placeholder means no paired devices were found, so the spinner
        // is hidden and the name is typed instead.
        if (list.size() == 1) {
            spImpresoras.setVisibility(View.GONE);
            etImpresora.setVisibility(View.VISIBLE);
            etImpresora.setText(getGlobarVariableDatos().getNombreImpresora());

            etImpresora.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Stored trimmed on every text change, so the saved name follows the field as
                    // it is edited.
                    getGlobarVariableDatos().setNombreImpresora(s.toString().trim());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

        } else {
            spImpresoras.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, list));

            if (selected) {
                spImpresoras.setSelection(posSelected);
            }

            spImpresoras.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // Choosing the placeholder clears the printer name to an empty string rather
                    // than keeping the previous device.
                    if (position == 0) {
                        getGlobarVariableDatos().setNombreImpresora("");
                    } else {
                        getGlobarVariableDatos().setNombreImpresora(list.get(position));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        // The listener is attached before grupo.check below, so that call also writes the type
        // back. A saved 2 checks the 2-inch button and stores 2, while any other value, such as 0,
        // checks the 3-inch button and stores 3.
        grupo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.rb2Pulgadas:
                        getGlobarVariableDatos().setTipoImpresora(2);
                        break;
                    case R.id.rb3Pulgadas:
                        getGlobarVariableDatos().setTipoImpresora(3);
                        break;
                }
            }

        });

        int tipoImpresora = getGlobarVariableDatos().getTipoImpresora();
        int idImpresora = (tipoImpresora == 2) ? R.id.rb2Pulgadas : R.id.rb3Pulgadas;
        grupo.check(idImpresora);

        // Keeps the keyboard from opening automatically when the dialog holds the editable printer
        // field.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        alertDialog.show();

    }

    class CustomPagerAdapter extends FragmentPagerAdapter {

        /**
         * Its length, three, sets the tab count returned by getCount.
         */
        String tabTitle[] = new String[]{"PAGOS", "NOTAS", "SOLICITUDES"};
        /**
         * Holds icons for the first two tabs only, which is why getPageTitle calls getPageImagen
         * just for positions 0 and 1.
         */
        private int[] imageResId = {R.drawable.pagar_small, R.drawable.notas_small};
        Context mContext;

        public CustomPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            mContext = context;
        }

        @Override
        public Fragment getItem(int position) {
            // A blank Fragment is returned for any position outside 0 to 2.
            Fragment fragment = new Fragment();
            switch (position) {
                case 0:
                    fragment = new ConsultaPagos();
                    break;

                case 1:
                    fragment = new ConsultaNotas();
                    break;

                case 2:
                    fragment = new ConsultaSolicitudPrestamos();
                    break;

            }

            return fragment;
        }

        @Override
        public int getCount() {
            return tabTitle.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence mTitle = "";
            switch (position) {
                case 0:
                    mTitle = getPageImagen(position);
                    break;

                case 1:
                    mTitle = getPageImagen(position);
                    break;

                case 2:
                    mTitle = tabTitle[position];
                    break;
            }

            return mTitle;
        }


        /**
         * Builds a title of two spaces plus the tab text. The image span covers only the first
         * character, so the second space stays as a gap between the icon and the text.
         */
        public CharSequence getPageImagen(int position) {
            Drawable image = getResources().getDrawable(imageResId[position]);
            if (image != null) {
                // Bounds are set to the drawable's intrinsic size so the ImageSpan draws it at
                // that size.
                image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
            }

            // Replace the first blank space with the image icon
            SpannableString sb = new SpannableString("  " + tabTitle[position]);

            ImageSpan imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
            sb.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            return sb;
        }
    }

    /**
     * Works only when the manifest declares GlobarVariableDatos as the application class;
     * otherwise the cast throws ClassCastException.
     */
    private GlobarVariableDatos getGlobarVariableDatos() {
        return (GlobarVariableDatos) getApplicationContext();
    }

}
