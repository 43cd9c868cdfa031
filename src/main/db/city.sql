-- city.db: provinces (city_type '1') and their cities (city_type '2', parent_code = province code).
-- Column order matters: index 1 is the name and index 2 the code.
PRAGMA user_version = 1;
CREATE TABLE city (_id INTEGER PRIMARY KEY AUTOINCREMENT, city_name TEXT, city_code TEXT, parent_code TEXT, city_type TEXT, english_name TEXT);
INSERT INTO city (city_name, city_code, parent_code, city_type, english_name) VALUES ('北京市', '010', '0', '1', 'beijing');
INSERT INTO city (city_name, city_code, parent_code, city_type, english_name) VALUES ('上海市', '021', '0', '1', 'shanghai');
INSERT INTO city (city_name, city_code, parent_code, city_type, english_name) VALUES ('天津市', '022', '0', '1', 'tianjin');
INSERT INTO city (city_name, city_code, parent_code, city_type, english_name) VALUES ('重庆市', '023', '0', '1', 'chongqing');
INSERT INTO city (city_name, city_code, parent_code, city_type, english_name) VALUES ('广东省', 'GD', '0', '1', 'guangdong');
INSERT INTO city (city_name, city_code, parent_code, city_type, english_name) VALUES ('广州市', '020', 'GD', '2', 'guangzhou');
INSERT INTO city (city_name, city_code, parent_code, city_type, english_name) VALUES ('深圳市', '0755', 'GD', '2', 'shenzhen');
INSERT INTO city (city_name, city_code, parent_code, city_type, english_name) VALUES ('江苏省', 'JS', '0', '1', 'jiangsu');
INSERT INTO city (city_name, city_code, parent_code, city_type, english_name) VALUES ('南京市', '025', 'JS', '2', 'nanjing');
INSERT INTO city (city_name, city_code, parent_code, city_type, english_name) VALUES ('苏州市', '0512', 'JS', '2', 'suzhou');
INSERT INTO city (city_name, city_code, parent_code, city_type, english_name) VALUES ('浙江省', 'ZJ', '0', '1', 'zhejiang');
INSERT INTO city (city_name, city_code, parent_code, city_type, english_name) VALUES ('杭州市', '0571', 'ZJ', '2', 'hangzhou');
INSERT INTO city (city_name, city_code, parent_code, city_type, english_name) VALUES ('宁波市', '0574', 'ZJ', '2', 'ningbo');
INSERT INTO city (city_name, city_code, parent_code, city_type, english_name) VALUES ('湖北省', 'HB', '0', '1', 'hubei');
INSERT INTO city (city_name, city_code, parent_code, city_type, english_name) VALUES ('武汉市', '027', 'HB', '2', 'wuhan');
INSERT INTO city (city_name, city_code, parent_code, city_type, english_name) VALUES ('湖南省', 'HN', '0', '1', 'hunan');
INSERT INTO city (city_name, city_code, parent_code, city_type, english_name) VALUES ('长沙市', '0731', 'HN', '2', 'changsha');
INSERT INTO city (city_name, city_code, parent_code, city_type, english_name) VALUES ('四川省', 'SC', '0', '1', 'sichuan');
INSERT INTO city (city_name, city_code, parent_code, city_type, english_name) VALUES ('成都市', '028', 'SC', '2', 'chengdu');
INSERT INTO city (city_name, city_code, parent_code, city_type, english_name) VALUES ('甘肃省', 'GS', '0', '1', 'gansu');
INSERT INTO city (city_name, city_code, parent_code, city_type, english_name) VALUES ('兰州市', '0931', 'GS', '2', 'lanzhou');
