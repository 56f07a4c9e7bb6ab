-- inv_data: tables of the table windows' commands: yearly product files d_prd_<ROC year> (this year and last year,
-- SystemSettings spec d_prd_1xx, 24 columns; 註記 mark 'X' = disabled), d_prd_collect, d_special_prd, employees, car wash.
do $$
declare y text;
begin
  foreach y in array array[lpad((extract(year from current_date)::int - 1911)::text, 3, '0'), lpad((extract(year from current_date)::int - 1912)::text, 3, '0')] loop
    execute format('drop table if exists d_prd_%s', y);
    execute format('create table d_prd_%s (id varchar(20) primary key, name varchar(60) not null default '''', unit varchar(6) not null default '''',
      class varchar(3) not null default ''101'', barcode varchar(20) not null default '''', price numeric(10,2) not null default 0,
      cost numeric(10,2) not null default 0, intangible varchar(1) not null default ''N'', safe_qty integer not null default 0,
      init_qty integer not null default 0, total_change integer not null default 0, total_qty integer not null default 0,
      mark varchar(40) not null default '''', exg_class varchar(3) not null default '''', exg_points integer not null default 0,
      exg_void varchar(1) not null default ''0'', exg_quick varchar(1) not null default ''0'', supplier varchar(20) not null default '''',
      staff_price integer not null default 0, sub_points integer not null default 0, sub_amt integer not null default 0,
      add_date varchar(10) not null default '''', modify_time varchar(19) not null default '''', modify_person varchar(20) not null default '''')', y);
    execute format('insert into d_prd_%s (id, name, unit, class, barcode, price, total_qty) values (''3001'', ''礦泉水600ml'', ''瓶'', ''103'', ''4710001'', 20, 40)', y);
  end loop;
end $$;

drop table if exists d_prd_collect;
create table d_prd_collect (id varchar(20) primary key, name varchar(60) not null default '', qty integer not null default 0, mark varchar(40) not null default '');
insert into d_prd_collect values ('3001', '礦泉水600ml', 0, '');

drop table if exists d_special_prd;
create table d_special_prd (id varchar(20) primary key, name varchar(60) not null default '', price numeric(10,2) not null default 0, mark varchar(40) not null default '');
insert into d_special_prd values ('3001', '礦泉水600ml', 20, '');

-- employees (spec m_employee_l/q, 19 columns): active and resigned
drop table if exists m_employee_l;
create table m_employee_l (station varchar(5) not null default '', id varchar(10) not null default '', name varchar(20) not null default '',
  sex varchar(2) not null default '', birthday varchar(10) not null default '', phone varchar(20) not null default '', mobile varchar(20) not null default '',
  education varchar(20) not null default '', address varchar(80) not null default '', home_address varchar(80) not null default '',
  title varchar(20) not null default '', start_date varchar(10) not null default '', leave_date varchar(10) not null default '',
  bank_account varchar(20) not null default '', mark varchar(40) not null default '', insure_date varchar(10) not null default '',
  work_shift varchar(1) not null default '', card_module integer not null default 0, level varchar(1) not null default '', primary key (station, id));
drop table if exists m_employee_q;
create table m_employee_q (like m_employee_l including all);
insert into m_employee_l (station, id, name, title) values ('GGA01', 'A123456789', '林大同', '站長'), ('GGA01', 'B223456789', '張美玲', '加油員');
insert into m_employee_q (station, id, name, title) values ('GGA01', 'C123456789', '黃志明', '加油員');

-- car-wash sales (spec d_wash_island, 21 columns); print: 1/2 sold, -1 voided; points go back to the member card (rfid_data rfid)
drop table if exists d_wash_island;
create table d_wash_island (island varchar(2) not null default '', tran_time varchar(19) not null default '', shift varchar(9) not null default '',
  payment integer not null default 0, wash_id varchar(10) not null default '', wash_name varchar(40) not null default '', qty integer not null default 1,
  price integer not null default 0, amt integer not null default 0, card_no varchar(8) not null default '', points integer not null default 0,
  balance integer not null default 0, exg_time varchar(19) not null default '', invoice varchar(10) not null default '', inv_car_no varchar(10) not null default '',
  uid varchar(8) not null default '', carrier varchar(20) not null default '', inv_time varchar(19) not null default '', print integer not null default 1,
  mark varchar(40) not null default '', employee varchar(100) not null default '', primary key (island, tran_time, shift));
insert into d_wash_island (island, tran_time, shift, wash_id, wash_name, amt, card_no, points, print)
  select '09', to_char(current_date, 'YYYY/MM/DD') || ' 10:00:00', lpad((extract(year from current_date)::int - 1911)::text, 3, '0') || to_char(current_date, 'MMDD') || '_1',
    'W01', '精緻洗車', 200, 'AB000001', 100, 2;
