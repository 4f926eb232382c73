/*
 * Keeps a most-recent-first list of strings per preference key, stored as one string joined by
 * '|'. modifyHistory and removeHistory read with getHistory, edit the list, then write it back
 * through saveHistory; clearAll stores an empty string, which getHistory reports as null rather
 * than an empty list. Entries must not contain '|', since that character splits them on read.
 */
package com.dravitro.louxia.util;

import com.dravitro.louxia.App;

import java.util.ArrayList;
import java.util.List;

public class HistoryUtil {

    /**
     * 获取历史记录填充到列表，没有记录时返回null
     */
    public static List<String> getHistory(String key) {
        List<String> data = new ArrayList<String>();
        String historyString = PreferencesUtils.getString(App.getContext(), key);
        if (historyString == null || historyString.equals("")) {
            data = null;
        } else if (!historyString.contains("|")) {
            data.add(historyString);
        } else {
            // The bar is escaped because split takes a regular expression; for example "a|b|c"
            // gives [a, b, c].
            String[] temp = historyString.split("\\|");
            for (int i = 0; i < temp.length; i++) {
                data.add(temp[i]);
            }
        }
        return data;
    }

    /**
     * 移除历史记录
     *
     * @param index,要移除记录的索引
     */
    public static void removeHistory(int index, String key) {
        List<String> data = getHistory(key);
        data.remove(index);
        saveHistory(data, key);
    }

    /**
     * 修改历史记录（最新历史记录放在最上面）
     */
    public static void modifyHistory(String content, String key) {
        List<String> list = getHistory(key);
        if (list != null) {
            // b records whether content was already present, so a match is moved to the front
            // instead of being added twice.
            boolean b = false;

            //判断是否存在历史记录
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).equals(content)) {
                    list.remove(i);
                    list.add(0, content);
                    b = true;
                    break;
                }
            }
            if (!b) {
                list.add(0, content);
            }

            //最多保留十条，去掉最旧的一条
            if (list.size() > 10) {
                list.remove(list.size() - 1);
            }
        } else {
            list = new ArrayList<String>();
            list.add(content);
        }

        saveHistory(list, key);
    }

    /**
     * 保存历史记录
     */
    public static void saveHistory(List<String> list, String key) {
        StringBuilder sb = new StringBuilder();

        if (list.size() > 0) {
            for (String s : list) {
                sb.append(s + "|");
            }
            sb.deleteCharAt(sb.length() - 1);

            PreferencesUtils.putString(App.getContext(), key, sb.toString());
        } else {
            // An empty list is stored as "", which getHistory reads back as null.
            clearAll(key);
        }
    }

    /**
     * 清除所有历史记录
     */
    public static void clearAll(String key) {
        PreferencesUtils.putString(App.getContext(), key, "");
    }

}
