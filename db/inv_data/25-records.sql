-- inv_data: invoice record windows (InvoiceBrowser, BlankInvoiceWindow, InvoiceRestoreWindow, QuickLoadDialog). Re-runnable: drops and refills.
-- summary invoices
drop table if exists s_collect, s_collect_detl;
create table s_collect (invoice varchar(10) not null, tran_time varchar(19) not null, island varchar(2) not null,
  invoice_type varchar(2) not null default 'E', uid varchar(8) not null default '', car_no varchar(10) not null default '',
  inv_amt integer not null default 0, inv_tax integer not null default 0, tax_type varchar(2) not null default 'TX',
  primary key (invoice, tran_time, island));
insert into s_collect values
  ('CL00000001', '2026/11/02 08:30:00', '01', 'E', '12345676', 'ABC-1234', 2100, 100, 'TX'),
  ('CL00000002', '2026/11/15 14:05:10', '02', 'E', '12345676', 'ABC-1234', 1050, 50, 'TX'),
  ('CL00000003', '2026/12/01 09:00:00', '01', 'E', '87654321', 'XYZ-5678', 3150, 150, 'TX');
create table s_collect_detl (invoice varchar(10) not null, tran_time varchar(19) not null, island varchar(2) not null,
  seq integer not null, pid varchar(20) not null default '', name varchar(40) not null default '', qty numeric(10,3) not null default 0,
  price numeric(10,2) not null default 0, amt integer not null default 0, mark varchar(20) not null default '',
  primary key (invoice, tran_time, island, seq));
insert into s_collect_detl values
  ('CL00000001', '2026/11/02 08:30:00', '01', 1, '113F 12092005', '92無鉛汽油', 70, 30, 2100, ''),
  ('CL00000002', '2026/11/15 14:05:10', '02', 1, '113F 12095001', '95無鉛汽油', 33.871, 31, 1050, ''),
  ('CL00000003', '2026/12/01 09:00:00', '01', 1, '113F 12092005', '92無鉛汽油', 70, 30, 2100, ''),
  ('CL00000003', '2026/12/01 09:00:00', '01', 2, '113F 51101001', '超級柴油', 35, 30, 1050, '');

-- uploaded blank invoices
drop table if exists s_invblank, s_invblank_detl;
create table s_invblank (month varchar(6) primary key, tran_time varchar(19) not null default '', blank_total integer not null default 0);
insert into s_invblank values ('202509', '2025/11/05 10:12:30', 150), ('202511', '2026/01/06 09:30:00', 80);
create table s_invblank_detl (month varchar(6) not null, inv_start varchar(10) not null, inv_end varchar(10) not null default '',
  total integer not null default 0, invoice_type varchar(1) not null default 'E', primary key (month, inv_start));
insert into s_invblank_detl values
  ('202509', 'AB12345000', 'AB12345099', 100, 'E'), ('202509', 'AB12345150', 'AB12345199', 50, 'E'),
  ('202511', 'CD22220020', 'CD22220099', 80, 'E');

-- transactions waiting for invoice numbers (快速載入發票號碼)
drop table if exists d_tran_get;
create table d_tran_get (tran_time varchar(19) not null, island varchar(2) not null, gun_no varchar(2) not null default '',
  invoice varchar(10) not null default '', product_id varchar(20) not null default '', product_name varchar(40) not null default '',
  price numeric(10,2) not null default 0, qty numeric(10,3) not null default 0, amt integer not null default 0,
  discount integer not null default 0, uid varchar(8) not null default '', inv_car_no varchar(10) not null default '',
  inv_amt integer not null default 0, inv_tax integer not null default 0, random_num varchar(4) not null default '',
  shift varchar(9) not null default '');
insert into d_tran_get values
  ('2026/08/03 07:10:00', '01', '01', 'QL00000001', '113F 12092005', '92無鉛汽油', 30, 20, 600, 0, '', '', 600, 29, '1111', '1150803_1'),
  ('2026/08/03 07:20:00', '01', '02', 'QL00000002', '113F 12095001', '95無鉛汽油', 31, 10, 310, 10, '', '', 300, 14, '2222', '1150803_1'),
  ('2026/08/03 07:30:00', '02', '05', 'QL00000003', '113F 12092005', '92無鉛汽油', 30, 5, 150, 0, '', '', 150, 7, '3333', '1150803_1');

-- shift and nozzle closing locks (班別結帳, 油槍結帳): shifts of the last days, ROC yyyMMdd_n
drop table if exists s_shift_lock, s_shift_lock_detl, s_gun_lock, s_gun_lock_detl;
create table s_shift_lock (shift varchar(9) primary key, status varchar(1) not null default '0');
create table s_shift_lock_detl (shift varchar(9) not null, seq integer not null, status varchar(1) not null default '0',
  date_time varchar(19) not null default '', employee_name varchar(20) not null default '', note varchar(40) not null default '',
  primary key (shift, seq));
create table s_gun_lock (like s_shift_lock including all);
create table s_gun_lock_detl (like s_shift_lock_detl including all);
insert into s_shift_lock select lpad((extract(year from d)::int - 1911)::text, 3, '0') || to_char(d, 'MMDD') || '_1', '1'
  from (select current_date - 2 as d union select current_date - 1) t;
insert into s_shift_lock_detl select shift, 1, '1', to_char(now() - interval '1 day', 'YYYY/MM/DD HH24:MI:SS'), '王小明', '班別結帳' from s_shift_lock;
insert into s_gun_lock select * from s_shift_lock;
insert into s_gun_lock_detl select shift, 1, '1', date_time, employee_name, '油槍結帳' from s_shift_lock_detl;

-- stock forms (進貨單, 商品調整單, 總盤點單) and coupon exchange (點券收支 with its exchanged products), one of yesterday each
drop table if exists d_prd_inx, d_prd_inx_detl, d_prd_iox, d_prd_iox_detl, d_prd_ivtx, d_prd_ivtx_detl, d_exg_tran, d_exg_prd;
create table d_prd_inx (tran_time varchar(19) primary key, shift varchar(9) not null default '', supply_id varchar(10) not null default '',
  invoice_no varchar(10) not null default '', tax_fg varchar(4) not null default '應稅內含', amount integer not null default 0,
  tax integer not null default 0, mark varchar(20) not null default '', employee_name varchar(20) not null default '', note varchar(40) not null default '');
create table d_prd_inx_detl (tran_time varchar(19) not null, seq integer not null, pid varchar(20) not null default '', name varchar(40) not null default '',
  qty integer not null default 0, price numeric(10,2) not null default 0, amount numeric(10,2) not null default 0, note varchar(40) not null default '',
  primary key (tran_time, seq));
create table d_prd_iox (tran_time varchar(19) primary key, shift varchar(9) not null default '', mark1 varchar(20) not null default '',
  mark2 varchar(20) not null default '', employee_name varchar(20) not null default '', kind varchar(4) not null default '盤點', void_time varchar(19) not null default '');
create table d_prd_iox_detl (tran_time varchar(19) not null, seq integer not null, pid varchar(20) not null default '', name varchar(40) not null default '',
  qty integer not null default 0, note varchar(40) not null default '', primary key (tran_time, seq));
create table d_prd_ivtx (tran_time varchar(19) primary key, shift varchar(9) not null default '', adjust_time varchar(19) not null default '',
  mark varchar(20) not null default '', employee_name varchar(20) not null default '');
create table d_prd_ivtx_detl (tran_time varchar(19) not null, seq integer not null, pid varchar(20) not null default '', name varchar(40) not null default '',
  barcode varchar(20) not null default '', orig_qty integer not null default 0, qty integer not null default 0, mark varchar(20) not null default '',
  primary key (tran_time, seq));
create table d_exg_tran (shift varchar(9) not null default '', tran_time varchar(19) not null, island varchar(2) not null, total_point integer not null default 0,
  change_point integer not null default 0, change_no varchar(20) not null default '', card_no varchar(20) not null default '',
  orig_point integer not null default 0, remain_point integer not null default 0, amount integer not null default 0,
  invoice_no varchar(10) not null default '', employee_name varchar(20) not null default '', void varchar(1) not null default '0', primary key (tran_time, island));
create table d_exg_prd (shift varchar(9) not null default '', tran_time varchar(19) not null, island varchar(2) not null, seq integer not null,
  pid varchar(20) not null default '', name varchar(40) not null default '', price integer not null default 0, point integer not null default 0,
  qty integer not null default 0, extra_point integer not null default 0, extra_amount integer not null default 0, void varchar(1) not null default '0',
  primary key (tran_time, island, seq));
-- suppliers of 進貨單 (廠商編號)
drop table if exists d_prd_supply;
create table d_prd_supply (supply_id varchar(10) primary key, supply_name varchar(40) not null default '');
insert into d_prd_supply values ('S001', '統一企業'), ('S002', '泰山企業'), ('S003', '金車公司');
insert into d_prd_inx values (to_char(now() - interval '1 day', 'YYYY/MM/DD HH24:MI:SS'), '', 'S001', 'AB00001234', '應稅內含', 1050, 50, '', '王小明', '進貨');
insert into d_prd_inx_detl select tran_time, 1, 'P0001', '礦泉水 600ml', 50, 21, 1050, '' from d_prd_inx;
insert into d_prd_iox values (to_char(now() - interval '1 day', 'YYYY/MM/DD HH24:MI:SS'), '', '', '', '王小明', '報廢', '');
insert into d_prd_iox_detl select tran_time, 1, 'P0001', '礦泉水 600ml', -2, '破損' from d_prd_iox;
insert into d_prd_ivtx values (to_char(now() - interval '1 day', 'YYYY/MM/DD HH24:MI:SS'), '', '', '', '王小明');
insert into d_prd_ivtx_detl select tran_time, 1, 'P0001', '礦泉水 600ml', '4710000000011', 48, 47, '' from d_prd_ivtx;
insert into d_exg_tran values ('', to_char(now() - interval '1 day', 'YYYY/MM/DD HH24:MI:SS'), '01', 300, 0, '', 'M0001', 500, 200, 0, '', '王小明', '0');
insert into d_exg_prd select shift, tran_time, island, 1, 'P0002', '面紙一串', 0, 300, 1, 0, 0, '0' from d_exg_tran;
-- the coupon exchanges' point lines (贈品屋兌換點數)
drop table if exists d_exg_point;
create table d_exg_point (shift varchar(9) not null default '', tran_time varchar(19) not null, island varchar(2) not null, seq integer not null,
  point_no varchar(20) not null default '', point integer not null default 0, void varchar(1) not null default '0', primary key (tran_time, island, seq));
insert into d_exg_point select shift, tran_time, island, 1, 'PT0001', 300, '0' from d_exg_tran;
