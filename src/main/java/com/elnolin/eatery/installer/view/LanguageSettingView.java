/*
 * Lists six language choices, marks the saved one, and when a choice is tapped, saves it to
 * preferences, updates the checked state and applies a matching locale to the app resources. Each
 * tap sets the shared config's language-changed flag, which the settings page checks on resume, by
 * comparing the tapped choice with the language read when the list was loaded.
 */
package com.elnolin.eatery.installer.view;

import android.app.Fragment;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elnolin.eatery.installer.MainActivity;
import com.elnolin.eatery.installer.R;
import com.elnolin.eatery.installer.adapter.LanguageAdapter;
import com.elnolin.eatery.installer.util.AppConfig;
import com.elnolin.eatery.installer.util.PreferenceUtil;
import com.elnolin.eatery.installer.vo.SelectItemVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 语言设置
 */

public class LanguageSettingView extends Fragment {

    private ListView languageList;

    private AppConfig configStore;

    private LanguageAdapter languageAdapter;

    /**
     * Saved language when the list was loaded. Taps do not update it, so the flag always compares
     * against this starting value. For example, starting at "en-US", tapping "zh-CN" and then
     * "en-US" leaves the flag false.
     */
    private String currentLanguage;

    private View rootView;

    private static LanguageSettingView sInstance;

    public static LanguageSettingView getInstance() {
        if (sInstance == null) {
            sInstance = new LanguageSettingView();
        }

        return sInstance;
    }

    public LanguageSettingView() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.language_setting_view, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.configStore = ((MainActivity) this.getActivity()).getDataStore();

        initView();
    }


    private void initView() {
        findViews();
        setListeners();

        loadLanguages();
    }

    private void findViews() {
        this.rootView = this.getView();

        this.languageList = this.rootView.findViewById(R.id.language_select_list);

        // The adapter is created empty here; loadLanguages fills it later.
        this.languageAdapter = new LanguageAdapter(this.getActivity());
        languageList.setAdapter(languageAdapter);
    }

    private void setListeners() {
        this.languageList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        this.languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's list, which keeps the order built in
                // loadLanguages.
                String language = languageAdapter.getItems().get(position).getId();

                configStore.setLanguageChanged(!currentLanguage.equals(language));
                markSelected(languageAdapter.getItems(), language);

                // Stored under the same DEFAULT_LANGUAGE key that the settings page and
                // loadLanguages read.
                PreferenceUtil.putString(PreferenceUtil.getPreferences(getActivity()), "DEFAULT_LANGUAGE", language);
                languageAdapter.notifyDataSetChanged();


                Resources resources  = getResources();
                Configuration config = resources.getConfiguration();
                DisplayMetrics dm = resources.getDisplayMetrics();

                // Maps the code to a locale. updateConfiguration affects later resource lookups,
                // not text already shown on screen.
                if (language.equalsIgnoreCase("zh-CN")) {
                    config.locale = Locale.SIMPLIFIED_CHINESE;
                } else if (language.equalsIgnoreCase("zh-TW")) {
                    config.locale = Locale.TRADITIONAL_CHINESE;
                } else if (language.equalsIgnoreCase("en-US")) {
                    config.locale = Locale.ENGLISH;
                } else if (language.equalsIgnoreCase("th-TH")) {
                    config.locale = Locale.TRADITIONAL_CHINESE; // 泰语使用繁体中文
                } else if (language.equalsIgnoreCase("ko-KR")) {
                    config.locale = Locale.KOREA;
                } else if (language.equals("system-language")) {
                    config.locale = Locale.getDefault();
                }

                resources.updateConfiguration(config, dm);
            }

        });
    }

    private void loadLanguages() {
        // Defaults to "system-language" when nothing is saved yet.
        currentLanguage = PreferenceUtil.getString(PreferenceUtil.getPreferences(getActivity()), "DEFAULT_LANGUAGE", "system-language");

        List<SelectItemVo> languages = new ArrayList<SelectItemVo>();

        languages.add(new SelectItemVo("system-language", getString(R.string.system_language), false));
        languages.add(new SelectItemVo("zh-CN", getString(R.string.simplified_chinese), false));
        languages.add(new SelectItemVo("zh-TW", getString(R.string.traditional_chinese), false));
        languages.add(new SelectItemVo("en-US", getString(R.string.english), false));
        languages.add(new SelectItemVo("th-TH", getString(R.string.thai), false));
        languages.add(new SelectItemVo("ko-KR", getString(R.string.korean), false));

        // Marks only the first matching item. A saved value that matches no id leaves nothing
        // checked.
        for (SelectItemVo item : languages) {
            if (item.getId().equals(currentLanguage)) {
                item.setSelect(true);
                break;
            }
        }

        languageAdapter.setItems(languages);
        languageAdapter.notifyDataSetChanged();
    }

    /**
     * Clears every other item so that at most one item with the given id stays selected.
     */
    private void markSelected(List<SelectItemVo> items, String id) {
        for (SelectItemVo item : items) {
            if (item.getId().equals(id)) {
                item.setSelect(true);
            } else {
                item.setSelect(false);
            }
        }
    }
}
