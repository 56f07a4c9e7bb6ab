-- inv_data: 特定商品兌換 (PromoExchangeMenuListener): settings, products, sales and coffee cup-deposit transactions.
-- Column order follows the specs of SystemSettings.getColumnNames / PosFormUtil.getColumnNames. Re-runnable.
drop table if exists d_other_set;
create table d_other_set (id integer primary key, set_name varchar(100) not null default '', set_value varchar(200) not null default '');
insert into d_other_set values (1, '兌換點數每點折抵金額', '1'), (2, '每日兌換上限(杯)', '20'), (3, '活動截止日期', '2099/12/31');

drop table if exists d_other_prd;
create table d_other_prd (id varchar(10) primary key, name varchar(40) not null default '',
  price_l integer not null default 0, price_m integer not null default 0,
  m_amt_l integer not null default 0, m_pt_l integer not null default 0, m_amt_m integer not null default 0, m_pt_m integer not null default 0,
  v_amt_l integer not null default 0, v_pt_l integer not null default 0, v_amt_m integer not null default 0, v_pt_m integer not null default 0,
  m_pt_only_l integer not null default 0, m_pt_only_m integer not null default 0, v_pt_only_l integer not null default 0, v_pt_only_m integer not null default 0,
  stop_fg varchar(1) not null default '0', note varchar(40) not null default '');
insert into d_other_prd values
  ('C01', '美式咖啡', 55, 45, 40, 15, 30, 15, 45, 10, 35, 10, 150, 120, 180, 150, '0', ''),
  ('C02', '拿鐵咖啡', 65, 55, 50, 15, 40, 15, 55, 10, 45, 10, 180, 150, 210, 180, '0', ''),
  ('T01', '紅茶', 35, 25, 25, 10, 15, 10, 30, 5, 20, 5, 100, 80, 120, 100, '1', '停售');

drop table if exists d_other_discount_prd;
create table d_other_discount_prd (id varchar(10) not null, qty integer not null default 0, price integer not null default 0,
  stop_fg varchar(1) not null default '0', primary key (id, qty));
insert into d_other_discount_prd values ('C01', 2, 100, '0'), ('C01', 5, 240, '0'), ('C02', 2, 120, '0');

drop table if exists d_other_order_prd;
create table d_other_order_prd (id varchar(10) primary key, name varchar(40) not null default '', qty integer not null default 0,
  price integer not null default 0, flavor varchar(40) not null default '', stop_fg varchar(1) not null default '0');
insert into d_other_order_prd values ('K10', '美式咖啡寄杯10杯', 10, 450, '少冰', '0'), ('K20', '拿鐵咖啡寄杯20杯', 20, 1000, '', '0');

-- 其它銷售單 (18 columns) and its details (10); tran_time 'yyyy/MM/dd HH:mm:ss'
drop table if exists d_other_tran;
create table d_other_tran (island varchar(2) not null, tran_time varchar(19) not null, shift varchar(9) not null default '',
  pay_type varchar(10) not null default '', card_no varchar(20) not null default '', exg_point integer not null default 0,
  remain_point integer not null default 0, tax_fg varchar(10) not null default '', amount integer not null default 0,
  invoice_no varchar(10) not null default '', tax_id varchar(8) not null default '', carrier_no varchar(20) not null default '',
  credit_no varchar(20) not null default '', easy_card varchar(20) not null default '', cpc_point integer not null default 0,
  note varchar(40) not null default '', void_time varchar(19) not null default '', employee_name varchar(20) not null default '',
  primary key (island, tran_time));
insert into d_other_tran values
  ('1', to_char(now() - interval '3 day', 'YYYY/MM/DD') || ' 08:10:00', '', '現金', 'M0001', 15, 85, '應稅內含', 40, 'AB12340001', '', '', '', '', 0, '', '', '王小明'),
  ('1', to_char(now() - interval '2 day', 'YYYY/MM/DD') || ' 09:20:00', '', '點數', 'M0002', 150, 50, '應稅內含', 0, 'AB12340002', '', '/ABC1234', '', '', 0, '', '', '王小明'),
  ('2', to_char(now() - interval '1 day', 'YYYY/MM/DD') || ' 10:30:00', '', '現金', '', 0, 0, '應稅內含', 110, 'AB12340003', '12345678', '', '', '', 0, '', '', '陳小華');
update d_other_tran set shift = lpad((extract(year from to_date(tran_time, 'YYYY/MM/DD'))::int - 1911)::text, 3, '0') || to_char(to_date(tran_time, 'YYYY/MM/DD'), 'MMDD') || '_1';

drop table if exists d_other_tran_detl;
create table d_other_tran_detl (island varchar(2) not null, tran_time varchar(19) not null, shift varchar(9) not null default '',
  seq integer not null, prd_id varchar(10) not null default '', prd_name varchar(40) not null default '', qty integer not null default 0,
  price integer not null default 0, amount integer not null default 0, tax_fg varchar(10) not null default '', primary key (island, tran_time, seq));
insert into d_other_tran_detl select island, tran_time, shift, 1, 'C01', '美式咖啡', 1, 40, 40, tax_fg from d_other_tran where card_no = 'M0001';
insert into d_other_tran_detl select island, tran_time, shift, 1, 'C01', '美式咖啡', 1, 0, 0, tax_fg from d_other_tran where card_no = 'M0002';
insert into d_other_tran_detl select island, tran_time, shift, 1, 'C01', '美式咖啡', 1, 55, 55, tax_fg from d_other_tran where amount = 110;
insert into d_other_tran_detl select island, tran_time, shift, 2, 'C02', '拿鐵咖啡', 1, 55, 55, tax_fg from d_other_tran where amount = 110;

-- 咖啡寄杯交易 and its pick-ups
drop table if exists d_other_order_tran;
create table d_other_order_tran (island varchar(2) not null, tran_time varchar(19) not null, shift varchar(9) not null default '',
  card_no varchar(20) not null default '', prd_id varchar(10) not null default '', qty integer not null default 0,
  remain_qty integer not null default 0, amount integer not null default 0, invoice_no varchar(10) not null default '',
  note varchar(40) not null default '', employee_name varchar(20) not null default '', primary key (island, tran_time));
insert into d_other_order_tran values
  ('1', to_char(now() - interval '5 day', 'YYYY/MM/DD') || ' 07:00:00', '', '0912345678', 'K10', 10, 8, 450, 'AB12340010', '', '王小明'),
  ('2', to_char(now() - interval '4 day', 'YYYY/MM/DD') || ' 12:00:00', '', '0922333444', 'K20', 20, 20, 1000, 'AB12340011', '', '陳小華');
update d_other_order_tran set shift = lpad((extract(year from to_date(tran_time, 'YYYY/MM/DD'))::int - 1911)::text, 3, '0') || to_char(to_date(tran_time, 'YYYY/MM/DD'), 'MMDD') || '_1';

drop table if exists d_other_order_tran_detl;
create table d_other_order_tran_detl (island varchar(2) not null, tran_time varchar(19) not null, seq integer not null,
  pick_time varchar(19) not null default '', qty integer not null default 0, employee_name varchar(20) not null default '',
  primary key (island, tran_time, seq));
insert into d_other_order_tran_detl select island, tran_time, 1, to_char(now() - interval '3 day', 'YYYY/MM/DD HH24:MI:SS'), 1, '王小明' from d_other_order_tran where prd_id = 'K10';
insert into d_other_order_tran_detl select island, tran_time, 2, to_char(now() - interval '1 day', 'YYYY/MM/DD HH24:MI:SS'), 1, '陳小華' from d_other_order_tran where prd_id = 'K10';
