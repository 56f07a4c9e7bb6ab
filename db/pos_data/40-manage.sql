-- pos_data: tables of the 3S management menu (ManageMenuListener: ReportTask2, OilSourceEditor, OilChangeEditor, PriceAdjuster).
-- Column comments are the window titles (these tables have no spec in SystemSettings.getColumnSpecs). Re-runnable.
drop table if exists set_system;
create table set_system (id varchar(10) primary key, set_name varchar(30) not null default '', set_value varchar(30) not null default '', modify_time varchar(19) not null default '');
comment on column set_system.id is '代號'; comment on column set_system.set_name is '名稱'; comment on column set_system.set_value is '設定值'; comment on column set_system.modify_time is '異動時間';
insert into set_system values ('tax_rate', '營業稅率', '5', '2026/12/01 08:00:00'), ('print_copy', '班報列印份數', '1', '2026/12/01 08:00:00');

drop table if exists set_island;
create table set_island (island varchar(2), gun_no varchar(2), tankno varchar(2) not null default '', productno varchar(10) not null default '', primary key (island, gun_no));
comment on column set_island.island is '島號'; comment on column set_island.gun_no is '槍號'; comment on column set_island.tankno is '油槽代碼'; comment on column set_island.productno is '油品代號';
insert into set_island values ('01', '01', '1', '113F1009'), ('01', '02', '2', '113F1095'), ('02', '01', '3', '113F1098');

drop table if exists cd_data;
create table cd_data (class varchar(2), id varchar(10), name varchar(20) not null default '', note varchar(30) not null default '', primary key (class, id));
comment on column cd_data.class is '類別'; comment on column cd_data.id is '代碼'; comment on column cd_data.name is '名稱'; comment on column cd_data.note is '註記';
insert into cd_data values ('8', '01', '一般交易', ''), ('9', '900', '現金', ''), ('9', '931', '信用卡', '');

drop table if exists barcode_product;
create table barcode_product (barcode varchar(20) primary key, product_id varchar(10) not null default '', name varchar(30) not null default '');
comment on column barcode_product.barcode is '條碼'; comment on column barcode_product.product_id is '商品編號'; comment on column barcode_product.name is '商品名稱';
insert into barcode_product values ('4710018000011', 'P0001', '礦泉水'), ('4710018000028', 'P0002', '機油');

drop table if exists vip_set_disc;
create table vip_set_disc (id varchar(4) primary key, name varchar(30) not null default '', point integer not null default 0, amount integer not null default 0);
comment on column vip_set_disc.id is '編號'; comment on column vip_set_disc.name is '兌換項目'; comment on column vip_set_disc.point is '點數'; comment on column vip_set_disc.amount is '折抵金額';
insert into vip_set_disc values ('01', '折抵油資', 100, 10), ('02', '兌換洗車', 500, 60);

drop table if exists vip_paym_pnt_disc;
create table vip_paym_pnt_disc (payment varchar(2) primary key, name varchar(20) not null default '', disc numeric(5,2) not null default 0, point_rate numeric(5,2) not null default 0);
comment on column vip_paym_pnt_disc.payment is '付款類別'; comment on column vip_paym_pnt_disc.name is '名稱'; comment on column vip_paym_pnt_disc.disc is '每公升折扣'; comment on column vip_paym_pnt_disc.point_rate is '每百元積點';
insert into vip_paym_pnt_disc values ('01', '現金', 0.5, 1), ('02', '信用卡', 0, 1);

drop table if exists vip_prod_pnt_disc;
create table vip_prod_pnt_disc (product_id varchar(10) primary key, name varchar(30) not null default '', disc numeric(5,2) not null default 0, point_rate numeric(5,2) not null default 0);
comment on column vip_prod_pnt_disc.product_id is '商品編號'; comment on column vip_prod_pnt_disc.name is '名稱'; comment on column vip_prod_pnt_disc.disc is '每公升折扣'; comment on column vip_prod_pnt_disc.point_rate is '每百元積點';
insert into vip_prod_pnt_disc values ('113F1009', '92無鉛汽油', 0.3, 1), ('113F1095', '95無鉛汽油', 0.5, 2);

drop table if exists set_islanddisc;
create table set_islanddisc (island varchar(2), productno varchar(10), price numeric(6,2) not null default 0, primary key (island, productno));
comment on column set_islanddisc.island is '島號'; comment on column set_islanddisc.productno is '油品代號'; comment on column set_islanddisc.price is '售價';
insert into set_islanddisc values ('01', '113F1009', 29.1), ('01', '113F1095', 30.6);

drop table if exists oil_source;
create table oil_source (id varchar(4) primary key, name varchar(30) not null default '', address varchar(60) not null default '');
comment on column oil_source.id is '油庫代號'; comment on column oil_source.name is '油庫名稱'; comment on column oil_source.address is '地址';
insert into oil_source values ('01', '台中供油中心', '台中市梧棲區'), ('02', '桃園煉油廠', '桃園市桃園區');

-- oil_change: 18 columns; 0 shift, 7 entry time and 17 clerk are held fixed (OilChangeEditor {0,7,17})
drop table if exists oil_change;
create table oil_change (shift varchar(9), delivery_no varchar(12), tankno varchar(2) not null default '', productno varchar(10) not null default '',
  source_id varchar(4) not null default '', plan_qty numeric(8,0), actual_qty numeric(8,0), tran_time varchar(19) not null default '',
  temperature numeric(4,1), density numeric(6,4), before_qty numeric(8,0), after_qty numeric(8,0), truck_no varchar(10) not null default '',
  driver varchar(20) not null default '', in_time varchar(19) not null default '', out_time varchar(19) not null default '', note varchar(30) not null default '',
  employee_name varchar(20) not null default '', primary key (shift, delivery_no));
comment on column oil_change.shift is '班別'; comment on column oil_change.delivery_no is '提單號碼'; comment on column oil_change.tankno is '油槽代碼';
comment on column oil_change.productno is '油品代號'; comment on column oil_change.source_id is '油庫代號'; comment on column oil_change.plan_qty is '提單數量';
comment on column oil_change.actual_qty is '實收數量'; comment on column oil_change.tran_time is '登錄時間'; comment on column oil_change.temperature is '油溫';
comment on column oil_change.density is '密度'; comment on column oil_change.before_qty is '進油前庫存'; comment on column oil_change.after_qty is '進油後庫存';
comment on column oil_change.truck_no is '油罐車號'; comment on column oil_change.driver is '司機'; comment on column oil_change.in_time is '進油開始';
comment on column oil_change.out_time is '進油結束'; comment on column oil_change.note is '註記'; comment on column oil_change.employee_name is '登錄員工';
insert into oil_change values ('1151209_1', 'A0001', '1', '113F1009', '01', 10000, 9980, '2026/12/09 09:30:00', 25.0, 0.7400, 3000, 12980,
  'KLA-1234', '林大同', '2026/12/09 09:00:00', '2026/12/09 09:25:00', '', '王小明');

-- adj_price: columns 0-5 are the price notice (held fixed), 6-8 the station's answer
drop table if exists adj_price;
create table adj_price (adj_id varchar(10), productno varchar(10), name varchar(30) not null default '', adj_time varchar(19) not null default '',
  old_price numeric(6,2), cpc_price numeric(6,2), new_price numeric(6,2), status varchar(1) not null default '', note varchar(30) not null default '', primary key (adj_id, productno));
comment on column adj_price.adj_id is '調價單號'; comment on column adj_price.productno is '油品代號'; comment on column adj_price.name is '油品名稱';
comment on column adj_price.adj_time is '生效時間'; comment on column adj_price.old_price is '原售價'; comment on column adj_price.cpc_price is '中油牌價';
comment on column adj_price.new_price is '本站售價'; comment on column adj_price.status is '已調價(Y)'; comment on column adj_price.note is '註記';
insert into adj_price values ('1151207', '113F1009', '92無鉛汽油', '2026/12/08 00:00:00', 29.1, 29.3, 29.3, 'Y', ''),
  ('1151207', '113F1095', '95無鉛汽油', '2026/12/08 00:00:00', 30.6, 30.8, null, '', '');

-- 3S tables opened by the table window (app.ui.ReportTask): columns in the order of SystemSettings.getColumnSpecs (titles from there)
drop table if exists tank_data;
create table tank_data (tankno varchar(2) primary key, productno varchar(10) not null default '', start_time varchar(19) not null default '', max_qty numeric(8,0) not null default 0,
  safe_qty numeric(8,0) not null default 0, stop_qty numeric(8,0) not null default 0, stock_qty numeric(8,0) not null default 0, gauge_brand varchar(20) not null default '',
  enabled varchar(1) not null default '1', scale1 integer not null default 0, scale2 integer not null default 0, water_height integer not null default 0,
  tank_type integer not null default 0, times integer not null default 0);
insert into tank_data (tankno, productno, start_time, max_qty, safe_qty, stop_qty, stock_qty, gauge_brand) values
  ('1', '113F1009', '2020/01/01 00:00:00', 30000, 3000, 500, 12980, 'VEEDER-ROOT'), ('2', '113F1095', '2020/01/01 00:00:00', 30000, 3000, 500, 15200, 'VEEDER-ROOT'),
  ('3', '113F1098', '2020/01/01 00:00:00', 20000, 2000, 500, 8100, 'VEEDER-ROOT');

drop table if exists product;
create table product (product_id varchar(10) primary key, name varchar(30) not null default '', spec varchar(20) not null default '', class1 integer not null default 0,
  class2 integer not null default 0, class3 integer not null default 0, class varchar(3) not null default '', unit varchar(4) not null default '', price numeric(8,1) not null default 0,
  cost numeric(12,5) not null default 0, barcode varchar(20) not null default '', tax_type varchar(1) not null default '0', min_order numeric(8,0) not null default 0,
  supplier varchar(20) not null default '', safe_qty numeric(8,0) not null default 0, print_inv varchar(1) not null default '1', print_sign varchar(1) not null default '0',
  shop_prd varchar(1) not null default '0', stock_fg varchar(1) not null default '1', logistic_fg varchar(1) not null default '0', stop_fg varchar(1) not null default '0',
  vip_point integer not null default 0, promo_id varchar(10) not null default '', promo_class varchar(1) not null default '0', promo_fg varchar(1) not null default '0',
  note1 varchar(20) not null default '', note2 varchar(20) not null default '', note3 varchar(20) not null default '', scrap_fg varchar(1) not null default '0',
  donate_fg varchar(1) not null default '0', note4 varchar(20) not null default '', note5 varchar(20) not null default '');
insert into product (product_id, name, spec, class, unit, price, cost) values ('113F1009', '92無鉛汽油', '公升', '101', 'L', 29.3, 27.1),
  ('113F1095', '95無鉛汽油', '公升', '101', 'L', 30.8, 28.5), ('113F1098', '98無鉛汽油', '公升', '101', 'L', 32.8, 30.4), ('P0001', '礦泉水', '600ml', '104', '瓶', 20, 12);
