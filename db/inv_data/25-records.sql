-- inv_data: invoice record windows (BlankInvoiceWindow). Re-runnable: drops and refills.
drop table if exists s_invblank;
create table s_invblank (month varchar(6) primary key, tran_time varchar(19) not null default '', blank_total integer not null default 0);
insert into s_invblank values ('202509', '2025/11/05 10:12:30', 150), ('202511', '2026/01/06 09:30:00', 80);

drop table if exists s_invblank_detl;
create table s_invblank_detl (month varchar(6) not null, inv_start varchar(10) not null, inv_end varchar(10) not null default '',
  total integer not null default 0, invoice_type varchar(1) not null default 'E', primary key (month, inv_start));
insert into s_invblank_detl values
  ('202509', 'AB12345000', 'AB12345099', 100, 'E'), ('202509', 'AB12345150', 'AB12345199', 50, 'E'),
  ('202511', 'CD22220020', 'CD22220099', 80, 'E');
