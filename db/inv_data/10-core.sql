-- inv_data: tables read at start (SystemSettings, StationChecker, InvRangeSyncer). Re-runnable: drops and refills.
drop table if exists s_station;
create table s_station (id varchar(5) primary key, soft_version varchar(64) not null default '', mark varchar(14) not null default '');
insert into s_station values ('GGA01', '', to_char(now(), 'YYYYMMDDHH24MISS'));

-- invoice number ranges; month is the even month 'yyyyMM' of the current two-month period
drop table if exists s_invrange;
create table s_invrange (month varchar(6) not null default '', type varchar(1) not null default 'E', void_fg integer not null default 0,
  inv_start varchar(10) not null default '', inv_end varchar(10) not null default '', primary key (month, inv_start));
insert into s_invrange
  select to_char(current_date + (extract(month from current_date)::int % 2) * interval '1 month', 'YYYYMM'), 'E', 0, 'AB12345600', 'AB12345699';

drop table if exists s_system;
create table s_system (id integer primary key, set_name varchar(100) not null default '', set_value varchar(200) not null default '');
insert into s_system values
  (1, '加油站代碼', 'GGA01'),
  (2, '公司名稱', '範例加油站'),
  (3, '統一編號', '12345678'),
  (4, '發票類別', 'E'),
  (5, '配號前台島別代號', '1,2'),
  (6, '配號對應前台島別面號', '0,0'),
  (7, '配號站務島別代號', '9'),
  (8, '電子發票瀏覽最大顯示筆數', '500');

drop table if exists s_tp805;
create table s_tp805 (serial_no varchar(20) primary key);
insert into s_tp805 values ('TP805-0001');

drop table if exists s_log;
create table s_log (tran_time varchar(19) not null default '', name varchar(20) not null default '', message varchar(500) not null default '');
