// Stand-in for CityPicker's area model (com.lljjcoder.citypickerview.model.JsonArea): the province,
// city and district tree that Gson reads from the app's area.json
// ({"dataList":[{"name":..,"city":[{"name":..,"area":[..]}]}]}).
package com.lljjcoder.citypickerview.model;

import java.util.ArrayList;
import java.util.List;

public class JsonArea {
    private List<Province> dataList = new ArrayList<>();

    public List<Province> getDataList() {
        return dataList;
    }

    public static class Province {
        public String name;
        public List<City> city = new ArrayList<>();
    }

    public static class City {
        public String name;
        public List<String> area = new ArrayList<>();
    }
}
