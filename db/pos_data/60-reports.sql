-- pos_data: the 3S report tables of 3S報表選項 (ReportMenuListener: ShiftReport, SingleReportDialog). Re-runnable.
-- shift: ROC 'yyyMMdd_n' as in shift_mark; daily_rpt.rpt_date: ROC 'yyyMMdd'. Sample rows: yesterday's shifts 1 and 2.
drop table if exists tran;
create table tran (shift varchar(9) not null default '', island varchar(2) not null default '', gun_no varchar(2) not null default '',
  tran_time timestamp not null, payment varchar(3) not null default '', tran_tp varchar(3) not null default '', tran_mode varchar(2) not null default '',
  tran_amt integer not null default 0, real_amt integer not null default 0, car_no varchar(10) not null default '', uid varchar(8) not null default '',
  an_mark varchar(10) not null default '', addpoints integer not null default 0, exgpoints integer not null default 0, person_id varchar(10) not null default '',
  tax_type varchar(2) not null default 'TX', invoice varchar(10) not null default '', inv_amt integer not null default 0, tax integer not null default 0,
  random_num varchar(4) not null default '', ref_no1 varchar(20) not null default '', ref_no2 varchar(20) not null default '', ref_no3 varchar(20) not null default '',
  ref_no4 varchar(20) not null default '', ref_no6 varchar(20) not null default '', ref_no16 varchar(20) not null default '', vip_no varchar(20) not null default '',
  void integer not null default 0, primary key (island, gun_no, tran_time));

drop table if exists shift_01_gun, shift_02_oil, shift_03_tank, shift_04_stock, shift_05, shift_06, shift_other, shift_ticket_detail, daily_rpt;
create table shift_01_gun (shift varchar(9), island varchar(2), gun_no varchar(2), product_id varchar(10), begin_total numeric(12,2), end_total numeric(12,2), liters numeric(10,2), primary key (shift, island, gun_no));
create table shift_02_oil (shift varchar(9), product_id varchar(10), name varchar(20), liters numeric(10,2), price numeric(6,2), amt integer, primary key (shift, product_id));
create table shift_03_tank (shift varchar(9), tankno varchar(2), product_id varchar(10), begin_qty numeric(10,2), in_qty numeric(10,2), out_qty numeric(10,2), end_qty numeric(10,2), primary key (shift, tankno));
create table shift_04_stock (shift varchar(9), product_id varchar(10), name varchar(20), begin_qty integer, in_qty integer, sale_qty integer, end_qty integer, primary key (shift, product_id));
create table shift_05 (shift varchar(9), island varchar(2), sale_amt integer, cash_amt integer, diff_amt integer, primary key (shift, island));
create table shift_06 (shift varchar(9), payment varchar(3), name varchar(20), cnt integer, amt integer, primary key (shift, payment));
create table shift_other (shift varchar(9), seq integer, item varchar(20), in_amt integer, out_amt integer, note varchar(40), primary key (shift, seq));
create table shift_ticket_detail (shift varchar(9), ticket_no varchar(20), product_id varchar(10), liters numeric(10,2), amt integer, primary key (shift, ticket_no));
create table daily_rpt (rpt_date varchar(7), product_id varchar(10), name varchar(20), liters numeric(10,2), amt integer, primary key (rpt_date, product_id));

create temporary table t_day as select lpad((extract(year from current_date - 1)::int - 1911)::text, 3, '0') || to_char(current_date - 1, 'MMDD') as d;
insert into tran (shift, island, gun_no, tran_time, payment, tran_amt, real_amt, invoice, inv_amt)
  select d || '_1', '01', '01', (current_date - 1) + time '07:10', '01', 1500, 1500, 'AB12345678', 1500 from t_day union all
  select d || '_1', '01', '02', (current_date - 1) + time '08:20', '02', 800, 800, 'AB12345679', 800 from t_day union all
  select d || '_2', '02', '03', (current_date - 1) + time '15:30', '01', 2000, 2000, 'AB12345680', 2000 from t_day;
insert into shift_01_gun select d || '_' || s, '01', '01', '92', 1000 * s::int, 1000 * s::int + 250.5, 250.5 from t_day, unnest(array['1', '2']) s;
insert into shift_02_oil select d || '_' || s, p, n, 300, 30.1, 9030 from t_day, unnest(array['1', '2']) s, (values ('92', '92無鉛'), ('95', '95無鉛')) v(p, n);
insert into shift_03_tank select d || '_' || s, '01', '92', 20000, 0, 300, 19700 from t_day, unnest(array['1', '2']) s;
insert into shift_04_stock select d || '_' || s, 'A001', '礦泉水', 50, 24, 10, 64 from t_day, unnest(array['1', '2']) s;
insert into shift_05 select d || '_' || s, '01', 18060, 18000, -60 from t_day, unnest(array['1', '2']) s;
insert into shift_06 select d || '_' || s, '02', '信用卡', 3, 2400 from t_day, unnest(array['1', '2']) s;
insert into shift_other select d || '_' || s, 1, '零用金', 0, 500, '文具' from t_day, unnest(array['1', '2']) s;
insert into shift_ticket_detail select d || '_' || s, 'T0000' || s, '92', 20, 602 from t_day, unnest(array['1', '2']) s;
insert into daily_rpt select d, p, n, 600, 18060 from t_day, (values ('92', '92無鉛'), ('95', '95無鉛')) v(p, n);
drop table t_day;
