-- pos_data: the 3S transaction lines (tran_detl), read by today's sales chart (本日銷售統計). Re-runnable: drops and refills.
drop table if exists tran_detl;
create table tran_detl (island varchar(2) not null, gun_no varchar(2) not null, tran_time varchar(19) not null, seq integer not null,
  product_id varchar(20) not null default '', tax_type varchar(2) not null default '', class varchar(3) not null default '',
  qty numeric(10,3) not null default 0, price numeric(10,2) not null default 0, amt integer not null default 0, ref_no varchar(20) not null default '',
  primary key (island, gun_no, tran_time, seq));
insert into tran_detl (island, gun_no, tran_time, seq, product_id, class, qty, price, amt)
  select '01', '01', to_char(current_date, 'YYYY/MM/DD') || ' ' || h || ':10:00', 1, '113F12092005', '102', q, 30.5, round(q * 30.5)
  from (values ('07', 20.000), ('08', 32.500), ('12', 15.000)) t(h, q);
