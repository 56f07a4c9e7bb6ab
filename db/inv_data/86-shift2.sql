-- inv_data: 班報對帳 (ShiftReport2): d_cmn (each shift's report per island, columns A..Q of the summary), d_gun_shift (nozzle cash),
-- d_weather (a shift's weather), s_cmn_shift (its settings); sample shifts two and three days ago, transactions in d_tran_<yyyMM> (85-shift.sql)
drop table if exists d_cmn;
create table d_cmn (shift varchar(9) not null, island varchar(2) not null, amt_gun integer not null default 0, amt_prd integer not null default 0,
  amt_other integer not null default 0, amt_total integer not null default 0, disc_131 integer not null default 0, disc_other integer not null default 0,
  ticket_121 integer not null default 0, credit_931 integer not null default 0, credit_other integer not null default 0, customer_903 integer not null default 0,
  notax integer not null default 0, test integer not null default 0, walk integer not null default 0, cash integer not null default 0,
  cash_real integer not null default 0, change integer not null default 0, diff integer not null default 0, primary key (shift, island));
drop table if exists d_gun_shift;
create table d_gun_shift (shift varchar(9) not null, island varchar(2) not null, gun_no varchar(2) not null, amt_real integer not null default 0,
  primary key (shift, island, gun_no));
drop table if exists d_weather;
create table d_weather (date varchar(9) primary key, weather varchar(10) not null default '');
drop table if exists weather;
create table weather (code varchar(10) primary key);
insert into weather values ('晴'), ('雨');
drop table if exists s_cmn_shift;
create table s_cmn_shift (id integer primary key, set_name varchar(20) not null default '', set_value varchar(20) not null default '');
insert into s_cmn_shift values (1, '島數', '2'), (2, '依明細計算島別', '01,02'), (3, '可修改起日', '0000000'), (4, '可修改迄日', '9999999'), (5, '自動計算', 'N'),
  (6, '油槍錶', 'N'), (7, '商品金額', 'Y'), (8, '信用卡', 'Y');

do $$
declare d date; s text; m text;
begin
  for d in select current_date - k from generate_series(2, 3) k loop
    s := (extract(year from d)::int - 1911)::text || to_char(d, 'MMDD') || '_1';
    m := substr(s, 1, 5);
    insert into d_cmn (shift, island, amt_gun, amt_total, credit_931, cash, cash_real) values (s, '01', 5000, 5000, 800, 4200, 4200), (s, '02', 3000, 3000, 0, 3000, 3000);
    insert into d_gun_shift values (s, '01', '01', 5000), (s, '02', '03', 3000);
    execute format('insert into d_tran_%s (shift, island, gun_no, tran_time, tran_amt, real_amt, payment, invoice) values
      (%L, ''01'', ''01'', %L, 800, 800, ''931'', ''AB00000001''), (%L, ''02'', ''03'', %L, 300, 300, ''900'', ''AB00000002'')',
      m, s, to_char(d, 'YYYY/MM/DD') || ' 08:01:07', s, to_char(d, 'YYYY/MM/DD') || ' 08:02:07');
  end loop;
  insert into d_weather select shift, '晴' from d_cmn where island = '01' limit 1;
end $$;
