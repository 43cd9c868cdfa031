-- brand.db: number book. first_category -> second_category (first_id) -> brand (category_id = second_id)
-- -> number (parent_id = brand id). img and logo are picture names in the unpacked pic folder.
PRAGMA user_version = 1;
CREATE TABLE first_category (first_id INTEGER, name TEXT, sort INTEGER, img TEXT);
CREATE TABLE second_category (first_id INTEGER, second_id INTEGER, name TEXT, sort INTEGER, title_on TEXT);
CREATE TABLE brand (id INTEGER, name TEXT, web TEXT, category_id INTEGER, logo TEXT, number TEXT, num_name TEXT, sort INTEGER, is_followed TEXT);
CREATE TABLE number (number TEXT, id INTEGER, name TEXT, parent_id INTEGER);

INSERT INTO first_category (first_id, name, sort, img) VALUES (1, '银行', 1, 'number_bank');
INSERT INTO first_category (first_id, name, sort, img) VALUES (2, '通信', 2, 'number_telecom');
INSERT INTO first_category (first_id, name, sort, img) VALUES (3, '快递', 3, 'number_express');
INSERT INTO first_category (first_id, name, sort, img) VALUES (4, '航空', 4, 'number_airline');

INSERT INTO second_category (first_id, second_id, name, sort, title_on) VALUES (1, 101, '全国性银行', 1, '1');
INSERT INTO second_category (first_id, second_id, name, sort, title_on) VALUES (1, 102, '城市商业银行', 2, '1');
INSERT INTO second_category (first_id, second_id, name, sort, title_on) VALUES (2, 201, '运营商', 1, '1');
INSERT INTO second_category (first_id, second_id, name, sort, title_on) VALUES (3, 301, '快递公司', 1, '1');
INSERT INTO second_category (first_id, second_id, name, sort, title_on) VALUES (4, 401, '航空公司', 1, '1');
INSERT INTO second_category (first_id, second_id, name, sort, title_on) VALUES (4, 402, '机场', 2, '1');

INSERT INTO brand (id, name, web, category_id, logo, number, num_name, sort, is_followed) VALUES (1, '东岳银行', 'http://127.0.0.1:18114/web/dongyue.html', 101, 'logo_dongyue', '95311', '客服热线', 1, '0');
INSERT INTO brand (id, name, web, category_id, logo, number, num_name, sort, is_followed) VALUES (2, '瀚海银行', 'http://127.0.0.1:18114/web/hanhai.html', 101, 'logo_hanhai', '95312', '客服热线', 2, '0');
INSERT INTO brand (id, name, web, category_id, logo, number, num_name, sort, is_followed) VALUES (3, '锦程银行', 'http://127.0.0.1:18114/web/jincheng.html', 101, 'logo_jincheng', '95313', '客服热线', 3, '0');
INSERT INTO brand (id, name, web, category_id, logo, number, num_name, sort, is_followed) VALUES (4, '安泰银行', 'http://127.0.0.1:18114/web/antai.html', 101, 'logo_antai', '95314', '客服热线', 4, '0');
INSERT INTO brand (id, name, web, category_id, logo, number, num_name, sort, is_followed) VALUES (5, '长河银行', 'http://127.0.0.1:18114/web/changhe.html', 101, 'logo_changhe', '95315', '客服热线', 5, '0');
INSERT INTO brand (id, name, web, category_id, logo, number, num_name, sort, is_followed) VALUES (6, '鼎信银行', 'http://127.0.0.1:18114/web/dingxin.html', 101, 'logo_dingxin', '95316', '客服热线', 6, '0');
INSERT INTO brand (id, name, web, category_id, logo, number, num_name, sort, is_followed) VALUES (7, '华祥银行', 'http://127.0.0.1:18114/web/huaxiang.html', 101, 'logo_huaxiang', '95317', '客服热线', 7, '0');
INSERT INTO brand (id, name, web, category_id, logo, number, num_name, sort, is_followed) VALUES (8, '陇原商业银行', 'http://127.0.0.1:18114/web/longyuan.html', 102, 'logo_longyuan', '400-693-1888', '客服热线', 1, '0');
INSERT INTO brand (id, name, web, category_id, logo, number, num_name, sort, is_followed) VALUES (9, '申江商业银行', 'http://127.0.0.1:18114/web/shenjiang.html', 102, 'logo_shenjiang', '400-621-2888', '客服热线', 2, '0');
INSERT INTO brand (id, name, web, category_id, logo, number, num_name, sort, is_followed) VALUES (10, '天联通信', 'http://127.0.0.1:18114/web/tianlian.html', 201, 'logo_tianlian', '10061', '客服热线', 1, '0');
INSERT INTO brand (id, name, web, category_id, logo, number, num_name, sort, is_followed) VALUES (11, '寰宇移动', 'http://127.0.0.1:18114/web/huanyu.html', 201, 'logo_huanyu', '10062', '客服热线', 2, '0');
INSERT INTO brand (id, name, web, category_id, logo, number, num_name, sort, is_followed) VALUES (12, '迅达速运', 'http://127.0.0.1:18114/web/xunda.html', 301, 'logo_xunda', '95321', '客服热线', 1, '0');
INSERT INTO brand (id, name, web, category_id, logo, number, num_name, sort, is_followed) VALUES (13, '顺远快递', 'http://127.0.0.1:18114/web/shunyuan.html', 301, 'logo_shunyuan', '400-811-2233', '客服热线', 2, '0');
INSERT INTO brand (id, name, web, category_id, logo, number, num_name, sort, is_followed) VALUES (14, '祥云航空', 'http://127.0.0.1:18114/web/xiangyun.html', 401, 'logo_xiangyun', '95371', '订票热线', 1, '0');
INSERT INTO brand (id, name, web, category_id, logo, number, num_name, sort, is_followed) VALUES (15, '西域航空', 'http://127.0.0.1:18114/web/xiyu.html', 401, 'logo_xiyu', '95372', '订票热线', 2, '0');
INSERT INTO brand (id, name, web, category_id, logo, number, num_name, sort, is_followed) VALUES (16, '金城国际机场', 'http://127.0.0.1:18114/web/jinchengairport.html', 402, 'logo_jinchengairport', '0931-8968000', '问询电话', 1, '0');

INSERT INTO number (number, id, name, parent_id) VALUES ('95311', 1, '客服热线', 1);
INSERT INTO number (number, id, name, parent_id) VALUES ('400-669-5311', 2, '信用卡中心', 1);
INSERT INTO number (number, id, name, parent_id) VALUES ('0931-8765311', 3, '兰州分行', 1);
INSERT INTO number (number, id, name, parent_id) VALUES ('021-6325 5311', 4, '上海分行', 1);
INSERT INTO number (number, id, name, parent_id) VALUES ('95312', 5, '客服热线', 2);
INSERT INTO number (number, id, name, parent_id) VALUES ('400-669-5312', 6, '信用卡中心', 2);
INSERT INTO number (number, id, name, parent_id) VALUES ('95313', 7, '客服热线', 3);
INSERT INTO number (number, id, name, parent_id) VALUES ('95314', 8, '客服热线', 4);
INSERT INTO number (number, id, name, parent_id) VALUES ('95315', 9, '客服热线', 5);
INSERT INTO number (number, id, name, parent_id) VALUES ('95316', 10, '客服热线', 6);
INSERT INTO number (number, id, name, parent_id) VALUES ('95317', 11, '客服热线', 7);
INSERT INTO number (number, id, name, parent_id) VALUES ('400-693-1888', 12, '客服热线', 8);
INSERT INTO number (number, id, name, parent_id) VALUES ('0931-8461888', 13, '营业部', 8);
INSERT INTO number (number, id, name, parent_id) VALUES ('400-621-2888', 14, '客服热线', 9);
INSERT INTO number (number, id, name, parent_id) VALUES ('10061', 15, '客服热线', 10);
INSERT INTO number (number, id, name, parent_id) VALUES ('10062', 16, '客服热线', 11);
INSERT INTO number (number, id, name, parent_id) VALUES ('400-606-2000', 17, '集团客户', 11);
INSERT INTO number (number, id, name, parent_id) VALUES ('95321', 18, '客服热线', 12);
INSERT INTO number (number, id, name, parent_id) VALUES ('400-811-2233', 19, '客服热线', 13);
INSERT INTO number (number, id, name, parent_id) VALUES ('95371', 20, '订票热线', 14);
INSERT INTO number (number, id, name, parent_id) VALUES ('400-837-1000', 21, '行李查询', 14);
INSERT INTO number (number, id, name, parent_id) VALUES ('95372', 22, '订票热线', 15);
INSERT INTO number (number, id, name, parent_id) VALUES ('0931-8968000', 23, '问询电话', 16);
