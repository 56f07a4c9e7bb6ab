-- inv_data: e-invoices of the current two-month period, the one before and the one four months before (inv<yyyyMM>_x / _detl, yyyyMM = the even month),
-- and the e-invoice number rolls per island/panel (inv_range_e_detl). Re-runnable: drops and refills.
do $$
declare
  p text;
  periods text[] := array[to_char(current_date + (extract(month from current_date)::int % 2) * interval '1 month', 'YYYYMM'),
                          to_char(current_date + (extract(month from current_date)::int % 2 - 2) * interval '1 month', 'YYYYMM'),
                          to_char(current_date + (extract(month from current_date)::int % 2 - 4) * interval '1 month', 'YYYYMM')];
begin
  foreach p in array periods loop
    execute format('drop table if exists inv%s_x, inv%s_detl', p, p);
    execute format('create table inv%s_x (invoice varchar(10) not null, tran_time varchar(19) not null, island varchar(2) not null,
      invoice_type varchar(2) not null default ''E'', uid varchar(8) not null default '''', car_no varchar(10) not null default '''',
      inv_amt integer not null default 0, inv_tax integer not null default 0, tax_type varchar(2) not null default ''1'',
      print_mark varchar(1) not null default '''', donate_mark varchar(1) not null default '''', npoban varchar(7) not null default '''',
      carrier_type varchar(6) not null default '''', carrier_id1 varchar(64) not null default '''', carrier_id2 varchar(64) not null default '''',
      random varchar(24) not null default '''', cancel_time varchar(19) not null default '''', cancel_reason varchar(20) not null default '''',
      shift varchar(9) not null default '''', rep integer not null default 0, up_time varchar(19) not null default '''',
      up_status varchar(1) not null default '''', up_errorcode varchar(10) not null default '''', cancel_up_time varchar(19) not null default '''',
      cancel_up_status varchar(1) not null default '''', cancel_up_errorcode varchar(10) not null default '''', void_time varchar(19) not null default '''',
      void_up_time varchar(19) not null default '''', void_up_status varchar(1) not null default '''', void_up_errorcode varchar(10) not null default '''',
      uuid varchar(40) not null default '''', primary key (invoice, tran_time, island))', p);
    execute format('create table inv%s_detl (invoice varchar(10) not null, tran_time varchar(19) not null, island varchar(2) not null,
      seq integer not null, pid varchar(20) not null default '''', name varchar(40) not null default '''', price numeric(10,2) not null default 0,
      qty numeric(10,3) not null default 0, amt integer not null default 0, mark varchar(20) not null default '''',
      primary key (invoice, tran_time, island, seq))', p);
  end loop;
  -- current period: three e-invoices of today (the second already reprinted once) and one paper invoice (M2)
  p := periods[1];
  execute format('insert into inv%s_x (invoice, tran_time, island, invoice_type, uid, inv_amt, inv_tax, random, rep) values
      (''AB12345601'', %L, ''01'', ''E'', '''', 1000, 48, ''1234'', 0),
      (''AB12345602'', %L, ''02'', ''E'', ''12345676'', 500, 24, ''5678'', 1),
      (''AB12345603'', %L, ''01'', ''E'', '''', 300, 14, ''9012'', 0),
      (''XY00000001'', %L, ''09'', ''M2'', '''', 200, 10, '''', 0)', p,
      to_char(current_date, 'YYYY/MM/DD') || ' 08:15:00', to_char(current_date, 'YYYY/MM/DD') || ' 09:20:00',
      to_char(current_date, 'YYYY/MM/DD') || ' 10:05:00', to_char(current_date, 'YYYY/MM/DD') || ' 11:00:00');
  execute format('insert into inv%s_detl (invoice, tran_time, island, seq, pid, name, price, qty, amt)
      select invoice, tran_time, island, 1, ''113F12092005'', ''92無鉛汽油'', 30.5, round(inv_amt / 30.5, 3), inv_amt from inv%s_x', p, p);
  p := periods[2];
  execute format('insert into inv%s_x (invoice, tran_time, island, inv_amt, inv_tax, random) values (''AA00000001'', %L, ''01'', 800, 38, ''3456'')',
      p, to_char(to_date(p, 'YYYYMM') + interval '1 month' - interval '1 day', 'YYYY/MM/DD') || ' 12:00:00');
  execute format('insert into inv%s_detl (invoice, tran_time, island, seq, pid, name, price, qty, amt)
      select invoice, tran_time, island, 1, ''113F12092005'', ''92無鉛汽油'', 32, 25, inv_amt from inv%s_x', p, p);
  p := periods[3];
  -- RS00000001 voided and its void uploaded (can be restored), RS00000002 not voided
  execute format('insert into inv%s_x (invoice, tran_time, island, tax_type, uid, inv_amt, inv_tax, random, up_time, up_status, void_time, void_up_time, void_up_status, uuid) values
    (''RS00000001'', %L, ''01'', ''TX'', '''', 1000, 48, ''1234'', %L, ''C'', %L, %L, ''C'', ''a1b2c3''),
    (''RS00000002'', %L, ''02'', ''TX'', '''', 500, 24, ''5678'', %L, ''C'', '''', '''', '''', '''')', p,
    substr(p, 1, 4) || '/' || substr(p, 5, 2) || '/01 08:00:00', substr(p, 1, 4) || '/' || substr(p, 5, 2) || '/01 08:05:00',
    substr(p, 1, 4) || '/' || substr(p, 5, 2) || '/02 09:00:00', substr(p, 1, 4) || '/' || substr(p, 5, 2) || '/02 09:05:00',
    substr(p, 1, 4) || '/' || substr(p, 5, 2) || '/03 10:00:00', substr(p, 1, 4) || '/' || substr(p, 5, 2) || '/03 10:05:00');
end $$;

-- e-invoice rolls: inv_date = ROC yyyMM of the period's even month; status 1 = in use, 4 = released
drop table if exists inv_range_e_detl;
create table inv_range_e_detl (inv_date varchar(5) not null, island varchar(2) not null, panel varchar(2) not null, status integer not null default 0,
  inv_start varchar(10) not null, inv_end varchar(10) not null, primary key (inv_date, island, panel, inv_start));
insert into inv_range_e_detl
  select lpad((extract(year from d)::int - 1911)::text, 3, '0') || to_char(d, 'MM'), '09', '00', 1, 'AB12345650', 'AB12345699'
  from (select current_date + (extract(month from current_date)::int % 2) * interval '1 month' as d) t;

-- station GGA30's special items of the daily fuel statistics (每日油品統計分析異動設定, info bar item 1)
drop table if exists s_special;
create table s_special (product_id varchar(20) primary key, name varchar(40) not null default '', class varchar(3) not null default '', mark varchar(20) not null default '');
comment on column s_special.product_id is '油品代號'; comment on column s_special.name is '油品名稱'; comment on column s_special.class is '類別'; comment on column s_special.mark is '註記';
insert into s_special values ('113F12092005', '92無鉛汽油', '102', ''), ('113F12095005', '95無鉛汽油', '102', '');

-- the seller's lines printed on a reprinted e-invoice (補印): short name, phone, address
delete from s_system where id in (901, 902, 903);
insert into s_system values (901, '站務開立電子發票抬頭公司簡稱', '範例加油站'), (902, '站務開立電子發票公司連絡電話', '02-23456789'),
  (903, '站務開立電子發票公司地址1', '台北市中正區範例路1號');
