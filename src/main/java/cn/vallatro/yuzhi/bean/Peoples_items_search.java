package cn.vallatro.yuzhi.bean;

// 搜索到的人物，字段与文章所属人物相同
public class Peoples_items_search extends People_items_data_article {
}
