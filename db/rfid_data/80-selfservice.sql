-- rfid_data: the self-service pump database (ConfigMenuListener: AppContext.openConnection()). Re-runnable.
-- Column comments are the window titles where SystemSettings.getColumnSpecs has no spec (rfid and tran have one).
drop table if exists s_system;
create table s_system (id varchar(10) primary key, set_name varchar(30) not null default '', set_note varchar(40) not null default '', set_value varchar(30) not null default '');
comment on column s_system.id is '代號'; comment on column s_system.set_name is '名稱'; comment on column s_system.set_note is '說明'; comment on column s_system.set_value is '設定值';
insert into s_system values ('max_amount', '單筆加油上限', '元', '3000'), ('receipt', '列印收據', '0=否 1=是', '1');

-- flag: the pumps poll it; U = load the new settings, E = restart (DataHelper.markIslandUpdate / markExit)
drop table if exists s_machine;
create table s_machine (machine_id varchar(2) primary key, machine_name varchar(20) not null default '', island varchar(2) not null default '', flag varchar(1) not null default '');
comment on column s_machine.machine_id is '機台編號'; comment on column s_machine.machine_name is '機台名稱'; comment on column s_machine.island is '島號'; comment on column s_machine.flag is '旗標(U=更新,E=重啟)';
insert into s_machine values ('01', '自助機1', '03', ''), ('02', '自助機2', '03', '');

drop table if exists rfid;
create table rfid (rfid_id varchar(8) primary key, app_station varchar(5) not null default '', app_date varchar(10) not null default '', car_no varchar(10) not null default '',
  uid varchar(8) not null default '', name varchar(20) not null default '', birthday varchar(10) not null default '', tel varchar(20) not null default '',
  mobile varchar(10) not null default '', address varchar(60) not null default '', email varchar(40) not null default '', point integer not null default 0,
  mark varchar(2) not null default '', mark_station varchar(5) not null default '', mark_time varchar(10) not null default '', mark_employee varchar(20) not null default '',
  car_type varchar(10) not null default '', xx varchar(10) not null default '');
insert into rfid (rfid_id, app_station, app_date, car_no, name, point) values ('A0000001', 'GGA01', '2026/11/01', 'ABC-1234', '張管理', 0), ('A0000002', 'GGA01', '2026/11/15', 'XYZ-5678', '李站長', 0);

drop table if exists price_reduction;
create table price_reduction (productno varchar(10), amt_from integer, amt_to integer not null default 0, reduce numeric(4,2) not null default 0, primary key (productno, amt_from));
comment on column price_reduction.productno is '油品代號'; comment on column price_reduction.amt_from is '金額(起)'; comment on column price_reduction.amt_to is '金額(迄)'; comment on column price_reduction.reduce is '每公升降價';
insert into price_reduction values ('113F1009', 0, 999, 0.5), ('113F1009', 1000, 9999, 0.8);

drop table if exists price_reduction_qty;
create table price_reduction_qty (productno varchar(10), qty_from numeric(6,2), qty_to numeric(6,2) not null default 0, reduce numeric(4,2) not null default 0, primary key (productno, qty_from));
comment on column price_reduction_qty.productno is '油品代號'; comment on column price_reduction_qty.qty_from is '數量(起)'; comment on column price_reduction_qty.qty_to is '數量(迄)'; comment on column price_reduction_qty.reduce is '每公升降價';
insert into price_reduction_qty values ('113F1095', 0, 29.99, 0.3), ('113F1095', 30, 999, 0.6);

drop table if exists cpcvip_reduction;
create table cpcvip_reduction (productno varchar(10), amt_from integer, amt_to integer not null default 0, point integer not null default 0, primary key (productno, amt_from));
comment on column cpcvip_reduction.productno is '油品代號'; comment on column cpcvip_reduction.amt_from is '金額(起)'; comment on column cpcvip_reduction.amt_to is '金額(迄)'; comment on column cpcvip_reduction.point is 'VIP點數';
insert into cpcvip_reduction values ('113F1009', 0, 999, 1), ('113F1009', 1000, 9999, 3);

drop table if exists stored_card;
create table stored_card (card_id varchar(16) primary key, name varchar(20) not null default '', balance integer not null default 0, status varchar(1) not null default '');
comment on column stored_card.card_id is '儲值卡號'; comment on column stored_card.name is '持卡人'; comment on column stored_card.balance is '餘額'; comment on column stored_card.status is '狀態(0=正常,1=停用)';
insert into stored_card values ('S000000000000001', '陳先生', 1500, '0'), ('S000000000000002', '黃小姐', 320, '0');

drop table if exists stored_s;
create table stored_s (amount integer primary key, bonus integer not null default 0);
comment on column stored_s.amount is '加值金額'; comment on column stored_s.bonus is '贈送金額';
insert into stored_s values (1000, 30), (3000, 120);

drop table if exists stored_ss;
create table stored_ss (date_from varchar(10), amount integer, date_to varchar(10) not null default '', bonus integer not null default 0, primary key (date_from, amount));
comment on column stored_ss.date_from is '活動日期(起)'; comment on column stored_ss.amount is '加值金額'; comment on column stored_ss.date_to is '活動日期(迄)'; comment on column stored_ss.bonus is '贈送金額';
insert into stored_ss values ('2026/12/01', 2000, '2026/12/31', 100);

drop table if exists stored_tran;
create table stored_tran (tran_time varchar(19), card_id varchar(16), tran_type varchar(4) not null default '', amount integer not null default 0, balance integer not null default 0, machine_id varchar(2) not null default '', primary key (tran_time, card_id));
comment on column stored_tran.tran_time is '交易時間'; comment on column stored_tran.card_id is '儲值卡號'; comment on column stored_tran.tran_type is '交易類別'; comment on column stored_tran.amount is '金額'; comment on column stored_tran.balance is '餘額'; comment on column stored_tran.machine_id is '機台';
insert into stored_tran values ('2026/12/09 10:15:00', 'S000000000000001', '加值', 1000, 1530, '01'), ('2026/12/09 10:16:30', 'S000000000000001', '加油', -30, 1500, '01');

-- tran: self-service fuelling transactions, the 13 columns of SystemSettings' spec "tran"
drop table if exists tran;
create table tran (station_id varchar(5) not null default '', card_id varchar(16) not null default '', tran_time varchar(19), product_id varchar(10) not null default '',
  product_name varchar(30) not null default '', qty numeric(8,2) not null default 0, amount integer not null default 0, add_point integer not null default 0,
  exg_point integer not null default 0, chg_point integer not null default 0, machine_id varchar(2), note varchar(30) not null default '', mark varchar(2) not null default '',
  primary key (tran_time, machine_id));
insert into tran values ('GGA01', 'S000000000000001', '2026/12/09 10:16:30', '113F1009', '92無鉛汽油', 1.03, 30, 0, 0, 0, '01', '', ''),
  ('GGA01', '', '2026/12/09 11:02:10', '113F1095', '95無鉛汽油', 20.00, 612, 6, 0, 6, '02', '', '');
