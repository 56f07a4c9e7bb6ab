-- inv_data: shift and tank windows (TankShiftWindow d_tank_st; ReportHelper/TankShiftWindow job queue d_report).
-- Shifts are ROC dates yyyMMdd_N; the sample rows lie in the last days so the windows' default ranges show them.
drop table if exists d_tank_st;
create table d_tank_st (shift varchar(9) primary key, tank1 integer not null default 0, tank2 integer not null default 0,
  tank3 integer not null default 0, tank4 integer not null default 0, tank5 integer not null default 0,
  tank6 integer not null default 0, mark varchar(60) not null default '');
insert into d_tank_st (shift, tank1, tank2, tank3, mark)
  select (extract(year from d)::int - 1911)::text || to_char(d, 'MMDD') || '_' || n, 12000 - 300 * k, 8000 - 200 * k, 5000 - 100 * k, ''
  from (select current_date - k as d, k, n from generate_series(1, 3) k, generate_series(1, 2) n) t;

-- job queue of the server's report worker (ReportHelper.submitReport, TankShiftWindow.runRemoteJob, LogUtil.queueServerJob)
drop table if exists d_report;
create table d_report (tran_time varchar(19) not null default '', id varchar(40) not null default '', code varchar(100) not null default '');

-- per-month copies of the 3S transactions (ReportHelper.copyShiftData): d_tran_<yyyMM>, d_tran_detl_<yyyMM>, this and last month
do $$
declare m text;
begin
  for m in select (extract(year from d)::int - 1911)::text || to_char(d, 'MM') from (values (current_date), (current_date - interval '1 month')) t(d) loop
    execute format('drop table if exists d_tran_%s, d_tran_detl_%s', m, m);
    execute format('create table d_tran_%s (shift varchar(9) not null default '''', island varchar(2) not null default '''', gun_no varchar(2) not null default '''',
      tran_time varchar(19) not null default '''', tran_amt integer not null default 0, discount131 integer not null default 0, discount integer not null default 0,
      ticket_amt numeric(10,2) not null default 0, notax numeric(10,2) not null default 0, real_amt integer not null default 0, tran_mode varchar(2) not null default '''',
      payment varchar(3) not null default '''', tran_tp varchar(3) not null default '''', an_mark varchar(10) not null default '''', cust_id varchar(10) not null default '''',
      cust_car_no varchar(20) not null default '''', cust_miles varchar(20) not null default '''', card_type varchar(10) not null default '''', card_no varchar(20) not null default '''',
      card_authorize varchar(40) not null default '''', vip_no varchar(20) not null default '''', addpoints integer not null default 0, exgpoints integer not null default 0,
      credit_no varchar(20) not null default '''', credit_auth varchar(20) not null default '''', self_cash integer not null default 0, self_change numeric(10,2) not null default 0,
      person_id varchar(20) not null default '''', tax_type varchar(2) not null default '''', invoice varchar(10) not null default '''', invoice_car_no varchar(20) not null default '''',
      invoice_uid varchar(8) not null default '''', invoice_amt integer not null default 0, invoice_tax integer not null default 0, invoice_random_num varchar(4) not null default '''',
      void integer not null default 0, primary key (island, gun_no, tran_time))', m);
    execute format('create table d_tran_detl_%s (shift varchar(9) not null default '''', island varchar(2) not null, gun_no varchar(2) not null, tran_time varchar(19) not null,
      seq integer not null, tax_type varchar(2) not null default '''', class varchar(3) not null default '''', product_id varchar(20) not null default '''',
      product_name varchar(40) not null default '''', qty numeric(10,3) not null default 0, price numeric(10,2) not null default 0, amt integer not null default 0,
      ref_no varchar(20) not null default '''', mark varchar(20) not null default '''', primary key (island, gun_no, tran_time, seq))', m);
  end loop;
end $$;
